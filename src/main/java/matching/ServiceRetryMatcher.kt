/*
 * Runs one recognition session under a single tag. It first requests a match with a signature of
 * at least the given duration, then keeps requesting with new signatures while the service returns
 * a status-zero answer with no tracks that asks for more audio, or a retryable failure.
 * recognizeProgressively drives that loop and returns the last outcome together with the signature
 * that produced it. progressiveResult then turns that outcome into either a logged final result or
 * an intermission that carries a pause and the retry window.
 */
package matching

import android.util.Log
import api.Outcome
import api.ShazamKitMatchException
import api.Signature
import logging.LogConfig
import model.RecognitionFailure
import recognition.Catalog
import recognition.RecognitionResult
import recognition.RecognitionUseCase
import recognition.TagId
import recognition.TagIdGenerator
import generator.SignatureGenerator

/**
 * Uses streaming requests to accumulate longer recordings progressively
 * until the catalog limit is reached.
 */
class ServiceRetryMatcher(
    private val signatureGenerator: SignatureGenerator,
    private val recognitionUseCase: RecognitionUseCase,
    private val mapResponseToMatchResult:
    (MatchResponse, Signature) -> RecognitionResult,
    private val mapRecognitionErrorToShazamKitMatchException:
    (RecognitionFailure) -> ShazamKitMatchException,
    private val tagIdGenerator: TagIdGenerator,
    private val catalog: Catalog,
) : RetryMatcher {

    override suspend fun progressiveResult(until: Long): MatchResult {
        // One tag per call, shared by every request that recognizeProgressively sends for this
        // session.
        val tag = tagIdGenerator.generate()

        val (result, signature) = recognizeProgressively(initialMs = until, tag = tag)

        return when (result) {
            is Outcome.Failure -> {
                RecognitionResult.ErrorResult(
                    cause = mapRecognitionErrorToShazamKitMatchException(result.failure),
                    signature = signature,
                ).let {
                    logResult(it)
                    MatchResult.FinalResult(it)
                }
            }

            is Outcome.Success -> {
                val response = result.value

                // A status of zero is treated as a finished answer; any other status produces an
                // intermission instead of a result.
                if (response.status == 0) {
                    mapResponseToMatchResult(response, signature).also {
                        logResult(it)
                        return MatchResult.FinalResult(it)
                    }
                }

                // The status is read as seconds, so a status of 3 gives a pause of 3000 ms.
                val pauseMs = (1_000L * response.status).also {
                    if (LogConfig.enabled) {
                        Log.i(
                            "ShazamKit",
                            "Recognition paused for ${it}ms.",
                        )
                    }
                }

                return MatchResult.Intermission(
                    pauseMs,
                    response.retryMs,
                )
            }
        }
    }

    private suspend fun recognizeProgressively(
        initialMs: Long,
        tag: TagId,
    ): Pair<Outcome<RecognitionFailure, MatchResponse>, Signature> {
        var currentWindowMs = initialMs
        if (LogConfig.enabled) {
            Log.i("ShazamKit", "Waiting for at least ${currentWindowMs}ms of audio.")
        }
        var signature = signatureGenerator.generateSignatureWithAtLeastDurationMs(currentWindowMs)
        if (LogConfig.enabled) {
            Log.i("ShazamKit", "Request with a signature of ${signature.durationMs}ms.")
        }
        var result = recognitionUseCase.recognize(
            signature = signature,
            tag = tag,
        )

        // Shares currentWindowMs with the loop below: it reads the current window and returns
        // whether to go on and the next minimum duration, which the loop condition then stores.
        fun getNextStreamingWindow(
            result: Outcome<RecognitionFailure, MatchResponse>,
        ): Pair<Boolean, Long> = when (result) {
            is Outcome.Failure -> result.failure.let {
                if (LogConfig.enabled) {
                    Log.i("ShazamKit", RequestFailedMessage(it).invoke())
                }
                when {
                    !it.retryable -> {
                        false to 0L
                    }

                    // A retryable failure jumps straight to the catalog maximum. The next failure
                    // at that size therefore stops the loop, so at most one retry at the maximum
                    // follows failures.
                    currentWindowMs >= catalog.maxRecordingMs() -> {
                        false to 0L
                    }

                    else -> {
                        true to catalog.maxRecordingMs()
                    }
                }
            }

            is Outcome.Success -> {
                // retryMs replaces the window instead of adding to it. A missing value gives 0,
                // which shouldContinue then rejects.
                true to (result.value.retryMs ?: 0L)
            }
        }

        while (
            getNextStreamingWindow(result)
                .let { (proceed, window) ->
                    if (proceed) {
                        // The window is stored even when shouldContinue ends the loop, so it
                        // always reflects the last decision.
                        currentWindowMs = window
                    }

                    // Both checks must pass. For example, a success with status 0, retryMs 4000
                    // and no tracks sets the window to 4000 ms and sends another request.
                    shouldContinue(result) && proceed
                }
        ) {
            if (LogConfig.enabled) {
                Log.i("ShazamKit", "Waiting for at least ${currentWindowMs}ms of audio.")
            }
            signature = signatureGenerator.generateSignatureWithAtLeastDurationMs(currentWindowMs)
            if (LogConfig.enabled) {
                Log.i("ShazamKit", "Request with a signature of ${signature.durationMs}ms.")
            }
            result = recognitionUseCase.recognize(
                signature = signature,
                tag = tag,
            )
        }
        // The signature returned is the last one sent, paired with its own outcome.
        return result to signature
    }

    private fun logResult(result: RecognitionResult) {
        if (LogConfig.enabled) {
            // When a track has no title, it appears as an empty entry in the comma-separated list.
            val text: String = when (result) {
                is RecognitionResult.MatchResult -> {
                    "Match: ${result.items.joinToString(",") { it.track.title ?: "" }}"
                }

                is RecognitionResult.NoMatch -> {
                    "No Match"
                }

                is RecognitionResult.ErrorResult -> {
                    "Error"
                }
            }
            Log.i("ShazamKit", "Recognition terminated with $text.")
        }
    }

    /**
     * The previous match request did not succeed because:
     * - we did not accumulate enough audio for the request to be considered valid.
     * - an error occurred and the request can be retried.
     */
    private fun shouldContinue(
        result: Outcome<RecognitionFailure, MatchResponse>,
    ): Boolean = when (result) {
        is Outcome.Failure -> {
            // A failure continues only when it is retryable. The window check in
            // getNextStreamingWindow can still stop it.
            result.failure.retryable
        }

        is Outcome.Success -> {
            result.value.let {
                // Continue only for a status-zero answer with no tracks and a positive retryMs.
                // Any nonzero status stops the loop, so progressiveResult can turn it into a
                // pause.
                it.status == 0 &&
                        it.retryMs?.let { ms -> ms > 0 } ?: false &&
                        it.tracks.isEmpty()
            }
        }
    }
}
