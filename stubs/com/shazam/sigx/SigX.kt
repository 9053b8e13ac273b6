// Stand-in for the native signature library, in plain Kotlin: the signature is MAGIC followed by
// one feature byte per 100 ms frame of audio: 0 for a quiet frame, else the frame's pitch in
// semitones above 55 Hz, estimated from its zero crossings.
package com.shazam.sigx

import com.shazam.sig.SampleRate
import com.shazam.sig.SigOptions
import com.shazam.sig.SigType
import java.io.ByteArrayOutputStream
import kotlin.math.log2
import kotlin.math.roundToInt
import kotlin.math.sqrt

class SigX(type: SigType, private val sampleRate: SampleRate, options: SigOptions) {
    private val frameSamples = sampleRate.hz / 10
    private val features = ByteArrayOutputStream()
    private var samples = 0L
    private var inFrame = 0
    private var crossings = 0
    private var energy = 0.0
    private var previous = 0

    /** Feeds [sampleCount] 16-bit little-endian samples of [audio]. */
    fun flow(audio: ByteArray, sampleCount: Int) {
        for (i in 0 until sampleCount) {
            val sample = (audio[2 * i].toInt() and 0xff) or (audio[2 * i + 1].toInt() shl 8)
            if ((sample >= 0) != (previous >= 0)) crossings++
            previous = sample
            energy += sample.toDouble() * sample
            samples++
            if (++inFrame == frameSamples) endFrame()
        }
    }

    private fun endFrame() {
        val quiet = sqrt(energy / frameSamples) < QUIET_RMS
        val hz = crossings * 5.0
        features.write(if (quiet || hz < 55) 0 else (12 * log2(hz / 55)).roundToInt().coerceIn(1, 127))
        inFrame = 0
        crossings = 0
        energy = 0.0
    }

    fun getSignature(): ByteArray = MAGIC + features.toByteArray()

    fun getSampleSeconds(): Double = samples.toDouble() / sampleRate.hz

    fun reset() {
        features.reset()
        samples = 0
        inFrame = 0
        crossings = 0
        energy = 0.0
        previous = 0
    }

    fun close() = Unit

    companion object {
        val MAGIC = "SIGF".toByteArray()
        private const val QUIET_RMS = 300.0
        val libToLoad: List<String> = emptyList()

        fun isLoaded(): Boolean = true
    }
}
