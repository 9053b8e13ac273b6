/*
 * Backs ArrayCopier with System.arraycopy, which throws IndexOutOfBoundsException when a range
 * runs past either array.
 */
package app.matching

object DefaultArrayCopier : ArrayCopier {
    /**
     * System.arraycopy copies overlapping ranges in one array correctly.
     */
    override fun copy(
        src: ByteArray, srcPos: Int, dst: ByteArray, dstPos: Int, length: Int
    ) = System.arraycopy(src, srcPos, dst, dstPos, length)
}
