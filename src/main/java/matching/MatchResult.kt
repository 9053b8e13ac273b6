/*
 * The outcome of one progressive match: either a final recognition result, or a pause length plus
 * an optional next window length.
 */
package matching

import recognition.RecognitionResult

@Suppress("unused")
sealed class MatchResult {
    data class FinalResult(val recognitionResult: RecognitionResult) : MatchResult()
    data class Intermission(val recordingIntermissionMs: Long, val retryMs: Long?) : MatchResult()
}
