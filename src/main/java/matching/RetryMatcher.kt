/*
 * The one suspending call that yields a progressive result from a starting window in milliseconds.
 */
package matching

interface RetryMatcher {
    /**
     * Recognizes the audio, starting with a window of [until] milliseconds.
     */
    suspend fun progressiveResult(until: Long): MatchResult
}
