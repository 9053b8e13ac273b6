/*
 * Builds a SigxBasedSignatureGenerator for an audio source, returning the result as an Outcome
 * instead of throwing. invoke creates a progressive SigX at the source's sample rate and loads its
 * native libraries when SigX reports them not loaded, then pairs it with a duration calculator and
 * the system clock.
 */
package app.signature

import api.AudioSource
import api.ErrorKind
import api.Outcome
import api.RecognitionError
import com.shazam.sig.SampleRate
import com.shazam.sig.SigOptions
import com.shazam.sig.SigType
import com.shazam.sigx.SigX
import time.SystemTimeProvider

class SigxSignatureFactoryBlock(private val sampleRate: AudioSource) {

    operator fun invoke(): Outcome<RecognitionError, SigxBasedSignatureGenerator> {
        // Any exception thrown while building SigX or loading its libraries returns early from
        // invoke as a Failure of kind ERROR_LOADING_SHAZAM_CORE.
        val sigX = runCatching {
            SigX(SigType.PROGRESSIVE, SampleRate.fromInt(sampleRate.sampleRateInHz()), SigOptions.NORMAL)
                .also {
                    if (!SigX.isLoaded()) {
                        SigX.libToLoad.forEach(System::loadLibrary)
                    }
                }
        }.getOrElse { exception ->
            return Outcome.Failure(RecognitionError(ErrorKind.ERROR_LOADING_SHAZAM_CORE, exception))
        }
        // The duration calculator reads the same source as SigX, so fed byte counts convert at the
        // rate the signature uses.
        return Outcome.Success(
            SigxBasedSignatureGenerator(
                sigX = sigX,
                calculateAudioDurationFromByteLength = SampleDurationCalculator(sampleRate),
                timeProvider = SystemTimeProvider,
            ),
        )
    }
}
