/*
 * A fixed-size buffer that is reused across writes, with its fill length and timestamp.
 */
package app.matching

/**
 * One slot of audio: [length] bytes of [bytes] are used.
 */
class AudioChunk(size: Int) {
    val bytes = ByteArray(size)
    var length = 0
    var timestamp = 0L
}
