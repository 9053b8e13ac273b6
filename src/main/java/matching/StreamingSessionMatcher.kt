/*
 * Hands out a session's results one at a time, suspending between them.
 */
package matching

import recognition.RecognitionResult

interface StreamingSessionMatcher {
    /**
     * Waits for the next result of the session; null when it was cancelled first.
     */
    suspend fun collectMatch(): RecognitionResult?
}
