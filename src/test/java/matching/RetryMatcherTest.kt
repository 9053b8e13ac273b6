/*
 * Runs ServiceRetryMatcher against scripted service answers and a fake generator that records each
 * window length it is asked for, so the tests check both the final result and the sequence of
 * windows. The last test scripts a RetryMatcher instead, to check how IntermissionAwareMatcher
 * handles an intermission.
 */
package matching

import api.CatalogImpl
import api.DeveloperToken
import api.DeveloperTokenProvider
import api.Outcome
import api.Signature
import app.matching.SignatureProducer
import generator.SignatureGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import model.RecognitionFailure
import org.junit.Assert.assertEquals
import org.junit.Test
import recognition.ErrorCode
import recognition.RecognitionResult
import recognition.RecognitionUseCase
import recognition.TagId
import recognition.TagIdGenerator
import mapping.MatchExceptionMapper
import mapping.MatchResponseMapper
import mapping.MatchItemMapper
import time.SignatureTimeSource
import time.SystemTimeProvider
import java.util.Locale

class RetryMatcherTest {
    private val catalog = CatalogImpl(
        object : DeveloperTokenProvider {
            override fun developerToken() = DeveloperToken("token")
        },
        Locale.US,
    )
    /**
     * JUnit makes a new instance for each test, so this list starts empty in each one, but a test
     * that runs the matcher twice must clear it itself.
     */
    private val windows = mutableListOf<Long>()
    private val generator = object : SignatureGenerator {
        override suspend fun generateSignatureWithAtLeastDurationMs(minDurationInMs: Long): Signature {
            windows += minDurationInMs
            return Signature(byteArrayOf(1), minDurationInMs, SignatureTimeSource(SystemTimeProvider, 1))
        }
    }

    private fun result(vararg outcomes: Outcome<RecognitionFailure, MatchResponse>): MatchResult {
        val answers = ArrayDeque(outcomes.toList())
        val useCase = object : RecognitionUseCase {
            // removeFirst throws once the queue is empty, so a matcher that calls the service more
            // often than scripted fails the test.
            override suspend fun recognize(signature: Signature, tag: TagId) = answers.removeFirst()
        }
        val matcher = ServiceRetryMatcher(
            generator, useCase, MatchResponseMapper(MatchItemMapper()), MatchExceptionMapper, TagIdGenerator, catalog,
        )
        return runBlocking { matcher.progressiveResult(3_000) }
    }

    private fun response(retryMs: Long?, status: Int = 0) = Outcome.Success(MatchResponse(emptyList(), retryMs, status))

    private fun failure(retryable: Boolean) = Outcome.Failure(RecognitionFailure(ErrorCode.SERVER_ERROR, null, retryable))

    @Test
    fun `the service asking for more audio widens the window until it stops asking`() {
        // The 6_000 ms retry becomes the next window. The second answer asks for nothing and, with
        // no matches, ends as NoMatch.
        assertEquals(MatchResult.FinalResult(RecognitionResult.NoMatch), result(response(6_000), response(null)))
        assertEquals(listOf(3_000L, 6_000L), windows)
    }

    @Test
    fun `a retryable failure jumps to the maximum once and a non-retryable one stops`() {
        val error = (result(failure(true), failure(true)) as MatchResult.FinalResult).recognitionResult
        assertEquals(ErrorCode.SERVER_ERROR, (error as RecognitionResult.ErrorResult).cause.code)
        // A retryable failure at 3_000 ms jumps straight to a 12_000 ms window, and a second
        // retryable failure there ends the run as the error.
        assertEquals(listOf(3_000L, 12_000L), windows)
        windows.clear()
        result(failure(false))
        // A non-retryable failure ends the run after the first window.
        assertEquals(listOf(3_000L), windows)
    }

    @Test
    fun `an intermission is waited out and flushed before matching again`() {
        // A reply with status 2 and a 4_000 ms retry is returned to the caller as
        // Intermission(2_000, 4_000) instead of being retried.
        assertEquals(MatchResult.Intermission(2_000, 4_000), result(response(4_000, status = 2)))

        val untils = mutableListOf<Long>()
        val results = ArrayDeque(listOf(MatchResult.Intermission(10, 5_000), MatchResult.FinalResult(RecognitionResult.NoMatch)))
        val retryMatcher = object : RetryMatcher {
            override suspend fun progressiveResult(until: Long) = results.removeFirst().also { untils += until }
        }
        var flushes = 0
        val producer = object : SignatureProducer {
            override fun start(startReading: Boolean) = Unit
            override fun stop() = Unit
            override fun flush() {
                flushes++
            }
        }
        // The matcher first asks for 3_000. After Intermission(10, 5_000) it flushes the producer
        // once and asks again with 5_000, the intermission's second value.
        val matcher = IntermissionAwareMatcher(catalog, retryMatcher, producer, Dispatchers.Default)
        assertEquals(RecognitionResult.NoMatch, runBlocking { matcher.collectMatch() })
        assertEquals(listOf(3_000L, 5_000L), untils)
        assertEquals(1, flushes)
    }
}
