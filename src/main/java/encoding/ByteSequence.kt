/*
 * Holds the given array as it is. The companion's extension builds a ByteSequence from a string's
 * UTF-8 bytes.
 */
package encoding

/**
 * An immutable-by-convention sequence of bytes.
 */
class ByteSequence(val data: ByteArray) {
    companion object {
        fun String.encodeUtf8(): ByteSequence = ByteSequence(asUtf8ToByteArray())
    }
}
