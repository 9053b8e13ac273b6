/*
 * Passes a fixed set of reused slots from one writer to one reader, in index order, under a single
 * lock with wait and notifyAll. The writer gets its next index, which blocks until that slot is
 * free, fills it and then releases it. Each release makes exactly one more chunk readable, so
 * releases must follow index order. A read keeps its slot until the reader's following read.
 */
package app.matching

import java.util.concurrent.atomic.AtomicLong

/**
 * [size] reusable slots that one writer fills in turn and one [RingBufferReader] reads in the
 * same order. The writer claims an index from [counter], fills [get] and then calls [release].
 */
class RingBuffer<T>(factory: ElementFactory<T>, size: Int) {
    /**
     * Starts at 0 and is never read by the buffer itself, so keeping indices in step with release
     * order is up to the writers.
     */
    val counter = AtomicLong()

    /**
     * Volatile, so a change made on one thread is seen on others without taking the lock.
     */
    @Volatile
    var active = false
    var generation = 0

    private val slots = List(size) { factory.create() }
    private val lock = Object()
    private var released = 0L
    private var nextRead = 0L
    /**
     * True from the moment a read returns until the next read, while slot nextRead - 1 is still in
     * the reader's hands.
     */
    private var feeding = false

    val size: Int get() = slots.size

    /**
     * The slot of [index], once it is free: its earlier chunk was read and the reader has moved
     * past it, so it is no longer being fed.
     */
    @Throws(InterruptedException::class)
    fun get(index: Long): T = synchronized(lock) {
        // Example with 2 slots: after chunk 0 has been read (nextRead 1, feeding), index 2 waits
        // because 2 - 2 = 0 >= 1 - 1 = 0. Once read is called again, 0 >= 1 fails and the writer
        // proceeds.
        while (index - slots.size >= nextRead - (if (feeding) 1 else 0)) lock.wait()
        slots[(index % slots.size).toInt()]
    }

    fun release() = synchronized(lock) {
        released++
        lock.notifyAll()
    }

    /**
     * Positions the reader at the [sequence]th chunk, counted from 1 for the first one written.
     */
    internal fun seek(sequence: Long) = synchronized(lock) {
        // Sequence 1 maps to nextRead 0; the count of released chunks is not changed.
        nextRead = sequence - 1
        lock.notifyAll()
    }

    /**
     * Waits until the next chunk is released and returns it; calling it again means the reader is
     * done with the chunk it had.
     */
    @Throws(InterruptedException::class)
    internal fun read(): T = synchronized(lock) {
        // Handing back the previous slot before waiting lets a writer that is blocked on that slot
        // go ahead.
        feeding = false
        lock.notifyAll()
        while (released <= nextRead) lock.wait()
        feeding = true
        slots[(nextRead++ % slots.size).toInt()]
    }
}
