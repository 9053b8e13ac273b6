/*
 * Encodes bytes as padded Base64 text using a 64-entry alphabet table, by default the standard
 * one. Each full 3-byte group becomes four characters. A one- or two-byte tail is encoded and then
 * padded with '=' to fill its last four-character group, so the output length is always a multiple
 * of four.
 */
package encoding

import encoding.ByteSequence.Companion.encodeUtf8

private val STANDARD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".encodeUtf8().data

private val URL_SAFE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".encodeUtf8().data

fun ByteArray.encodeBase64(map: ByteArray = STANDARD_ALPHABET): String {
    val data = this

    // Base64 values are 4/3 the data length (integer div round up to next multiple of 4).
    val base64 = ByteArray(4 * ((data.size + 2) / 3))

    // End of the last complete 3-byte group; for 5 bytes, limit is 3 and two bytes are left for
    // the tail.
    val limit = data.size - data.size % 3
    var src = 0
    var dst = 0

    while (src < limit) {
        val b0 = data[src++].toInt() and 0xff
        val b1 = data[src++].toInt() and 0xff
        val b2 = data[src++].toInt() and 0xff
        base64[dst++] = map[b0 shr 2]
        // Infix calls bind left to right, so this is ((b0 and 3) shl 4) or (b1 shr 4).
        base64[dst++] = map[b0 and 0x03 shl 4 or (b1 shr 4)]
        base64[dst++] = map[b1 and 0x0f shl 2 or (b2 shr 6)]
        base64[dst++] = map[b2 and 0x3f]
    }

    when (data.size - limit) {
        // Example: the single byte 0x4D gives indexes 19 and 16, which encode as "TQ==".
        1 -> {
            val b0 = data[src++].toInt() and 0xff
            base64[dst++] = map[b0 shr 2]
            base64[dst++] = map[b0 and 0x03 shl 4]
            base64[dst++] = '='.toInt().toByte()
            base64[dst] = '='.toInt().toByte()
        }
        2 -> {
            val b0 = data[src++].toInt() and 0xff
            val b1 = data[src].toInt() and 0xff
            base64[dst++] = map[b0 shr 2]
            base64[dst++] = map[b0 and 0x03 shl 4 or (b1 shr 4)]
            base64[dst++] = map[b1 and 0x0f shl 2]
            base64[dst] = '='.toInt().toByte()
        }
    }

    return base64.toUtf8String()
}
