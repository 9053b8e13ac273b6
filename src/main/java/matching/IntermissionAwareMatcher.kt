/*
 * Asks the retry matcher for progressive results on the given dispatcher until it gets a final
 * recognition result or the coroutine stops being active. Each Intermission waits for its pause,
 * flushes the signature producer, then retries with the intermission's retryMs, or with the
 * catalog's initial recording length when retryMs is null.
 */
package matching

import app.matching.SignatureProducer
import recognition.Catalog
import recognition.RecognitionResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class IntermissionAwareMatcher(
    private val catalog: Catalog,
    private val retryMatcher: RetryMatcher,
    private val signatureProducer: SignatureProducer,
    private val dispatcher: CoroutineDispatcher
) : StreamingSessionMatcher {

    override suspend fun collectMatch(): RecognitionResult? {
        return withContext(dispatcher) {
            val retryMs = catalog.initialRecordingMs()
            ensureActive()
            var match = retryMatcher.progressiveResult(retryMs)
            while (isActive) {
                // The window resets every pass, so an Intermission's retryMs only applies to the
                // next request; for example, with an initial length of 3000, Intermission(2000,
                // null) waits 2000 ms and then retries with 3000.
                var windowMs = retryMs
                when (match) {
                    is MatchResult.FinalResult -> return@withContext match.recognitionResult
                    is MatchResult.Intermission -> {
                        windowMs = match.retryMs ?: retryMs
                        delay(match.recordingIntermissionMs)
                        signatureProducer.flush()
                    }
                }
                ensureActive()
                match = retryMatcher.progressiveResult(windowMs)
            }
            // Reached only when isActive turns false at the loop check, because ensureActive and
            // delay throw on cancellation instead.
            null
        }
    }
}
