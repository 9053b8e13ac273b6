package app.matching

import java.util.concurrent.atomic.AtomicLong

/**
 * [size] reusable slots that one writer fills in turn and one [RingBufferReader] reads in the
 * same order. The writer claims an index from [counter], fills [get] and then calls [release].
 */
class RingBuffer<T>(factory: ElementFactory<T>, size: Int) {
    val counter = AtomicLong()

    @Volatile
    var active = false
    var generation = 0

    private val slots = List(size) { factory.create() }
    private val lock = Object()
    private var released = 0L
    private var nextRead = 0L

    val size: Int get() = slots.size

    /**
     * The slot of [index], once it is free: its earlier chunk was read and the reader has moved
     * past it, so it is no longer being fed.
     */
    @Throws(InterruptedException::class)
    fun get(index: Long): T = synchronized(lock) {
        while (index >= nextRead + slots.size - 1) lock.wait()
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
        nextRead = sequence - 1
        lock.notifyAll()
    }

    /**
     * Waits until the next chunk is released and returns it.
     */
    @Throws(InterruptedException::class)
    internal fun read(): T = synchronized(lock) {
        while (released <= nextRead) lock.wait()
        slots[(nextRead++ % slots.size).toInt()].also { lock.notifyAll() }
    }
}
