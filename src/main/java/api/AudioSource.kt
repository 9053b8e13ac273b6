/*
 * Tells a session the sample rate and buffer size of the 16-bit mono audio the caller will write.
 */
package api

/**
 * Describes the 16-bit mono PCM audio that the caller writes into a session.
 */
interface AudioSource {
    fun sampleRateInHz(): Int

    /**
     * The size in bytes of the buffers the audio is read into.
     */
    fun bufferSize(): Int
}
