package recognition

/**
 * The recognition windows of a catalog, in milliseconds of audio.
 */
interface Catalog {
    /**
     * How much audio the first request of a recognition waits for.
     */
    fun initialRecordingMs(): Long

    /**
     * The longest signature the catalog takes.
     */
    fun maxRecordingMs(): Long
}
