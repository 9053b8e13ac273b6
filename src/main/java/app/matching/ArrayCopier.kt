/*
 * Puts a copy of a byte range from one array into another behind an interface.
 */
package app.matching

interface ArrayCopier {
    fun copy(src: ByteArray, srcPos: Int, dst: ByteArray, dstPos: Int, length: Int)
}
