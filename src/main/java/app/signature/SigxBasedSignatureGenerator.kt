package app.signature

import android.util.Log
import api.AudioSource
import api.Signature
import com.shazam.sigx.SigX
import time.SignatureTimeSource
import time.TimeProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import logging.LogConfig
import generator.SignatureGenerator

/**
 * This class is the layer between the SigX library and our SDK.
 * For each new audio packet forwarded by our SDK,
 * it forwards it to SigX and updates the duration of the generated signature flow.
 *
 * When requesting a signature, it waits for the signature duration to be higher than
 * the requested duration and then reads the signature from SigX.
 * */
class SigxBasedSignatureGenerator(
    private val sigX: SigX,
    private val calculateAudioDurationFromByteLength: (Int) -> Long,
    private val timeProvider: TimeProvider,
) : SignatureGenerator {
    /**
     * Milliseconds of audio fed since the last reset; signature requests suspend on this value.
     */
    internal val durationFlow = MutableStateFlow(0L)
    /**
     * Zero means no audio fed yet, so the next feedAudio call records its start time.
     */
    internal var startTime = 0L

    override suspend fun generateSignatureWithAtLeastDurationMs(minDurationInMs: Long): Signature {
        // Wait until the signature flow is longer than the required signature duration
        durationFlow.first { duration -> duration > minDurationInMs }
        return try {
            Signature(
                signature = sigX.getSignature(),
                durationInMs = (sigX.getSampleSeconds() * 1000).toLong(),
                sampleStartTimeMs = SignatureTimeSource(timeProvider, startTime),
            )
        } catch (signatureGenerationException: Exception) {
            if (LogConfig.enabled) {
                Log.i("ShazamKit", "Signature generation error $signatureGenerationException")
            }
            // On failure, an empty signature with zero duration is returned instead of throwing.
            Signature(
                signature = byteArrayOf(),
                durationInMs = 0,
                sampleStartTimeMs = SignatureTimeSource(timeProvider, startTime),
            )
        }
    }

    /**
     * Reset the internal state of the signature generator, make sure no signature from the previous call remains
     * */
    @Synchronized
    fun reset() {
        try {
            // First set SigX back to its initial state
            sigX.reset()
        } catch (e: Exception) {
            if (LogConfig.enabled) {
                Log.i("ShazamKit", "Unable to reset ShazamKit Core component.")
            }
        }

        // Then reset the flow state
        startTime = 0L
        durationFlow.value = 0L
    }

    @Synchronized
    fun feedAudio(audioData: ByteArray, size: Int, startTime: Long) {
        // Only the first packet after reset sets the start time; a passed start time of 0 leaves
        // it unset.
        if (this.startTime == 0L) {
            this.startTime = startTime
        }
        // Two bytes per sample, so SigX receives a sample count, not bytes.
        sigX.flow(audioData, size / 2)
        val durationOfAddedSignature = calculateAudioDurationFromByteLength(size)

        // Read-modify-write, kept consistent with reset by @Synchronized.
        durationFlow.value += durationOfAddedSignature
    }

    /**
     * Releases the native SigX resources when this generator is collected.
     */
    fun finalize() {
        sigX.close()
    }

    companion object {
        fun create(audioSource: AudioSource) = SigxSignatureFactoryBlock(audioSource)()
    }
}
