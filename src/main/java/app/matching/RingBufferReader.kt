/*
 * Exposes RingBuffer's internal seek and read to callers outside the module.
 */
package app.matching

/**
 * Reads the chunks of a [RingBuffer] in the order they were written.
 */
class RingBufferReader<T>(private val ringBuffer: RingBuffer<T>) {
    /**
     * The number of slots.
     */
    val N: Long get() = ringBuffer.size.toLong()

    fun seek(sequence: Long) = ringBuffer.seek(sequence)

    @Throws(InterruptedException::class)
    fun read(): T = ringBuffer.read()
}
