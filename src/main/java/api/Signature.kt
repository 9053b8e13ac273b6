/*
 * Holds a signature's raw bytes, its length in milliseconds and the time its audio began. Shifting
 * it makes a new object around the same byte array.
 */
package api

import time.SignatureTimeSource

/**
 * A signature generated from recorded audio, with its duration and the time its samples started.
 */
class Signature(
    private val signature: ByteArray,
    durationInMs: Long,
    val sampleStartTimeMs: SignatureTimeSource,
) {
    val durationMs: Long = durationInMs

    /**
     * Returns the stored array itself, so changing it changes this signature and every shifted
     * copy made from it.
     */
    fun bytes(): ByteArray = signature

    /**
     * The same signature with its sample start time moved by [offsetMs].
     */
    fun withOffset(offsetMs: Double): Signature =
        Signature(signature, durationMs, sampleStartTimeMs.withOffset(offsetMs))
}
