/*
 * Builds, only when invoked, a message naming the timestamp of a skipped chunk.
 */
package app.matching

class SkippedChunkMessage(
    val chunk: AudioChunk,
) : () -> String {
    override fun invoke(): String {
        return "Signature Duration reached. Skipped AudioChunk with timestamp:${chunk.timestamp}"
    }
}
