/*
 * Checks the encoding helpers: base64 with the standard alphabet and with a passed-in one, hex,
 * byte-order reversal, region comparison, range checking and UTF-8 conversion.
 */
package encoding

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EncodingTest {
    /**
     * 64 symbols that differ from the standard base64 table only in the last two, '-' and '_'.
     */
    private val urlSafe = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_").asUtf8ToByteArray()

    @Test
    fun `encodeBase64 pads 3n, 3n+1 and 3n+2 bytes in both alphabets`() {
        // 3, 1 and 2 input bytes give no padding, two '=' and one '=' respectively, and empty
        // input gives empty output.
        assertEquals("TWFu", "Man".asUtf8ToByteArray().encodeBase64())
        assertEquals("TQ==", "M".asUtf8ToByteArray().encodeBase64())
        assertEquals("TWE=", "Ma".asUtf8ToByteArray().encodeBase64())
        assertEquals("", ByteArray(0).encodeBase64())
        val bytes = byteArrayOf(0xfb.toByte(), 0xff.toByte(), 0xbf.toByte(), 0xfe.toByte())
        // These bytes encode to both '+' and '/', so the next line shows the passed alphabet
        // putting '-' and '_' in their place.
        assertEquals("+/+//g==", bytes.encodeBase64())
        assertEquals("-_-__g==", bytes.encodeBase64(urlSafe))
    }

    @Test
    fun `hex and byte helpers`() {
        // No leading zeros are written, and negative values are read as unsigned 32-bit, so -2
        // becomes fffffffe.
        assertEquals("0", intToHex(0))
        assertEquals("1a2b", intToHex(0x1a2b))
        assertEquals("fffffffe", intToHex(-2))
        // A byte always gives two digits, read as unsigned.
        assertEquals("fe", byteToHex((-2).toByte()))
        assertEquals(0x44332211, reverseBytesInt(0x11223344))
        assertEquals(0x2211.toShort(), reverseBytesShort(0x1122))
        // Bytes 1 and 2 of the first array equal the second array's first two; starting from index
        // 0, the 9 differs.
        assertTrue(regionMatches(byteArrayOf(9, 1, 2), 1, byteArrayOf(1, 2), 0, 2))
        assertFalse(regionMatches(byteArrayOf(9, 1, 2), 0, byteArrayOf(1, 2), 0, 2))
    }

    @Test
    fun `checkOffsetAndCount refuses a negative or too long range`() {
        // Offset 4 with count 6 ends exactly at size 10 and passes. The loop's cases are a
        // negative offset, a negative count, 4 + 7 > 10, and offset 11 past the end.
        checkOffsetAndCount(10, 4, 6)
        for ((offset, count) in listOf(-1L to 1L, 0L to -1L, 4L to 7L, 11L to 0L)) {
            try {
                checkOffsetAndCount(10, offset, count)
                throw AssertionError("accepted $offset, $count")
            } catch (expected: ArrayIndexOutOfBoundsException) {
            }
        }
    }

    @Test
    fun `utf8 round trip of non-ASCII text`() {
        // ü, the two CJK characters and the emoji take 2, 3 and 4 UTF-8 bytes each, so every
        // multi-byte length is covered.
        val text = "Grüße, 東京 🎵"
        assertArrayEquals(text.toByteArray(Charsets.UTF_8), text.asUtf8ToByteArray())
        assertEquals(text, text.asUtf8ToByteArray().toUtf8String())
    }
}
