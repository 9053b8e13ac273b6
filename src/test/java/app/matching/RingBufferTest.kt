/*
 * Drives a two-slot ring from the test thread and helper threads to check both blocking points: a
 * writer reusing the slot the reader holds, and a read when nothing has been released.
 */
package app.matching

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.concurrent.thread

class RingBufferTest {
    @Test
    fun `a writer waits until the reader is done with the slot and read waits for a release`() {
        val ring = RingBuffer(object : ElementFactory<IntArray> {
            override fun create() = IntArray(1)
        }, 2)
        // Sequence 1 starts reading at the first chunk written.
        val reader = RingBufferReader(ring).apply { seek(1L) }
        fun write(index: Long, value: Int) {
            ring.get(index)[0] = value
            ring.release()
        }
        write(0, 10)
        write(1, 11)
        // Index 2 maps to slot 0, which is still unread, so this writer must block.
        val third = thread { write(2, 12) }
        assertEquals(10, reader.read()[0])
        // Reading chunk 0 leaves slot 0 held by the reader, so after 200 ms the writer is still
        // expected to wait.
        third.join(200)
        assertTrue("refilled the slot being fed", third.isAlive)
        // The next read hands slot 0 back, letting the blocked writer fill it.
        assertEquals(11, reader.read()[0])
        third.join(2_000)
        assertFalse(third.isAlive)
        assertEquals(12, reader.read()[0])

        val fourth = thread { reader.read() }
        fourth.join(200)
        assertTrue("read before a release", fourth.isAlive)
        // Index 3 maps to slot 1, which has already been read, so the write goes through and wakes
        // the waiting reader.
        write(3, 13)
        fourth.join(2_000)
        assertFalse(fourth.isAlive)
    }
}
