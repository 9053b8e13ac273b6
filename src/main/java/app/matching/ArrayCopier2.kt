package app.matching

object ArrayCopier2 : ArrayCopier {
    /**
     * System.arraycopy copies overlapping ranges in one array correctly.
     */
    override fun copy(
        src: ByteArray, srcPos: Int, dest: ByteArray, destPos: Int, length: Int
    ) = System.arraycopy(src, srcPos, dest, destPos, length)
}
