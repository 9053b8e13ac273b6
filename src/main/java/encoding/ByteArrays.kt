/*
 * Small byte helpers for comparing array ranges, checking an offset and count, swapping byte
 * order, and writing bytes or ints as hex digits.
 */
package encoding

import hex.HEX_DIGIT_CHARS

fun regionMatches(
        a: ByteArray, aOffset: Int,
        b: ByteArray, bOffset: Int,
        byteCount: Int
): Boolean {
    // Callers must keep both ranges in bounds; a zero count returns true.
    for (i in 0 until byteCount) {
        if (a[i + aOffset] != b[i + bOffset]) return false
    }

    return true
}

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // The or test catches either value being negative; comparing size - offset avoids overflowing
    // offset + byteCount.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

fun reverseBytesInt(i: Int): Int {
    // Example: 0x12345678 becomes 0x78563412.
    return ((i and -0x1000000 ushr 24)
            or (i and 0x00ff0000 ushr 8)
            or (i and 0x0000ff00 shl 8)
            or (i and 0x000000ff shl 24))
}

fun reverseBytesShort(s: Short): Short {
    val i = s.toInt() and 0xffff
    return (i and 0xff00 ushr 8 or (i and 0x00ff shl 8)).toShort()
}

fun byteToHex(b: Byte) = CharArray(2).apply {
    // Masking after the shift drops sign extension, so byte -1 maps to index 15 twice.
    this[0] = HEX_DIGIT_CHARS[b.toInt() shr 4 and 0xf]
    this[1] = HEX_DIGIT_CHARS[b.toInt() and 0xf]
}.concatToString()

fun intToHex(i: Int): String {
    // Without this, the zero-trimming loop would strip all eight digits and leave an empty string.
    if (i == 0) return "0"

    val result = CharArray(8)
    result[0] = HEX_DIGIT_CHARS[i shr 28 and 0xf]
    result[1] = HEX_DIGIT_CHARS[i shr 24 and 0xf]
    result[2] = HEX_DIGIT_CHARS[i shr 20 and 0xf]
    result[3] = HEX_DIGIT_CHARS[i shr 16 and 0xf]
    result[4] = HEX_DIGIT_CHARS[i shr 12 and 0xf]
    result[5] = HEX_DIGIT_CHARS[i shr 8 and 0xf]
    result[6] = HEX_DIGIT_CHARS[i shr 4 and 0xf]
    result[7] = HEX_DIGIT_CHARS[i and 0xf]

    var start = 0
    while (start < result.size) {
        if (result[start] != '0') break
        start++
    }

    return String(result, start, result.size - start)
}
