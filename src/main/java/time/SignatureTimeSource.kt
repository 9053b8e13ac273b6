/*
 * Records when a signature's audio started and shifts that time.
 */
package time

/**
 * When the samples of a signature started: [startTime] in milliseconds, 0 when no audio was fed.
 */
data class SignatureTimeSource(val timeProvider: TimeProvider, val startTime: Long) {
    /**
     * Double.toLong truncates toward zero, so an offset of 2.9 adds 2 and -2.9 subtracts 2.
     */
    fun withOffset(offsetMs: Double): SignatureTimeSource = copy(startTime = startTime + offsetMs.toLong())
}
