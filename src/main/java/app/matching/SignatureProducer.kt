/*
 * The life cycle of turning session audio into signatures: start, stop, and flush between
 * signatures.
 */
package app.matching

/**
 * Turns the audio written into the session into a signature.
 */
interface SignatureProducer {
    fun start(startReading: Boolean)

    fun stop()

    /**
     * Drops the audio gathered so far, so that the next signature starts from fresh audio.
     */
    fun flush()
}
