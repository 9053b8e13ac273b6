/*
 * Checks three small I/O helpers: a buffered stream copy, the message format of the file
 * exceptions, and ThrowableSuppressor. All inputs live in memory, and the File objects are never
 * opened.
 */
package fileio

import app.throwable.ThrowableSuppressor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

class FileIoTest {
    @Test
    fun `copyTo copies everything across several buffer fills`() {
        val data = ByteArray(10) { it.toByte() }
        val out = ByteArrayOutputStream()
        // A 4-byte buffer over 10 bytes takes fills of 4, 4 and 2, and the returned count must be
        // the total of all fills, 10.
        assertEquals(10L, ByteArrayInputStream(data).copyTo(out, 4))
        assertArrayEquals(data, out.toByteArray())
    }

    @Test
    fun `file exception messages name the other file and reason when given`() {
        assertEquals("a.txt", FileAccessException(File("a.txt")).message)
        assertEquals("a.txt: denied", FileAccessException(File("a.txt"), reason = "denied").message)
        assertEquals("a -> b: exists", FileCopyException(File("a"), File("b"), "exists").message)
        // With a null reason the message is only the two paths joined by the arrow, with no colon.
        assertEquals("a -> b", FileCopyException(File("a"), File("b"), null).message)
    }

    @Test
    fun `addSuppressed attaches the exception to the cause`() {
        val cause = IllegalStateException("cause")
        val suppressed = RuntimeException("suppressed")
        ThrowableSuppressor().addSuppressed(cause, suppressed)
        assertEquals(listOf(suppressed), cause.suppressed.toList())
    }
}
