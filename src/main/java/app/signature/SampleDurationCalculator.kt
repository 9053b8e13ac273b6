package app.signature

import api.AudioSource

class SampleDurationCalculator(
    private val audioSampleRateInHz: AudioSource,
) : (Int) -> Long {
    /**
     * The duration in milliseconds of [sampleByteSize] bytes of audio at [audioSampleRateInHz]
     */
    override fun invoke(sampleByteSize: Int): Long {
        // 2 bytes per sample
        val sampleCount = sampleByteSize / 2
        // Integer division truncates; 32000 bytes at 16000 Hz gives 16000 samples, so 1000 ms.
        return (sampleCount * 1000 / audioSampleRateInHz.sampleRateInHz()).toLong()
    }
}
