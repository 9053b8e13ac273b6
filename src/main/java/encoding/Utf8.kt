/*
 * Converts between String and ByteArray with the UTF-8 charset.
 */
package encoding

fun String.asUtf8ToByteArray(): ByteArray {
    return this.toByteArray(charset = Charsets.UTF_8)
}

fun ByteArray.toUtf8String(): String {
    return String(this, charset = Charsets.UTF_8)
}
