/*
 * Checks the timeline built from one match. From the audio's position onward, at each later start
 * or end of a track's time range, it emits a result with the items whose ranges hold that point,
 * plus the items that have no ranges. It also checks that a cancelled collector stops receiving,
 * and that RemoveMatchedMediaItems filters by the audio's current position in the track.
 */
package timeline

import api.Signature
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import recognition.RecognitionResult
import recognition.RecognitionResult.MatchResult
import recognition.MatchedMediaItem
import recognition.TimeRange
import recognition.Track
import time.SignatureTimeSource
import time.SystemTimeProvider
import filtering.OriginalMatchFallback

class TimelineTest {
    private fun signature(durationMs: Long) = Signature(byteArrayOf(1), durationMs, SignatureTimeSource(SystemTimeProvider, 1L))

    private fun item(title: String, offsetSeconds: Float?, vararg ranges: TimeRange, durationMs: Long = 20) =
        MatchedMediaItem(
            Track("id-$title", title, "artist", null, null, null, null, null, null, emptyList(), null, null, ranges.toList()),
            offsetSeconds = offsetSeconds,
            signature = signature(durationMs),
        )

    /**
     * Casts the result, so a result other than a match fails the test.
     */
    private fun titles(result: RecognitionResult) = (result as MatchResult).items.map { it.track.title }

    // Item a plays at 0-0.1 s and 0.2-0.3 s, b at 0.05-0.25 s; the 20 ms signature starts 0.06 s in,
    // so the timeline starts at 80 ms.
    private val a = item("a", 0.06f, TimeRange(0.0, 0.1), TimeRange(0.2, 0.3))
    private val b = item("b", 0.06f, TimeRange(0.05, 0.25))
    private val match = MatchResult(listOf(a, b, item("free", 0.06f)), signature(20))

    @Test
    fun `delayed results hold the items whose range contains each later boundary`() = runBlocking {
        val results = TimelineFactory()(match).delayedResults().toList()
        // Ranges count as half-open: at 0.1 s a has just ended and is out, at 0.2 s it has started
        // and is in, and at 0.25 s b is out.
        assertEquals(
            listOf(listOf("b", "free"), listOf("a", "b", "free"), listOf("a", "free"), listOf("free")),
            results.map(::titles),
        )
        // Offsets are in seconds: the boundary less the signature duration.
        assertEquals(0.08f, (results[0] as MatchResult).items[0].offsetSeconds!!, 1e-6f)
        assertEquals(0.18f, (results[1] as MatchResult).items[0].offsetSeconds!!, 1e-6f)
    }

    @Test
    fun `a cancelled collector gets nothing more`() = runBlocking {
        val received = mutableListOf<RecognitionResult>()
        launch {
            TimelineFactory()(match).delayedResults().collect {
                received += it
                // cancel() here cancels the launched coroutine, not runBlocking, so join returns
                // once the collector stops.
                cancel()
            }
        }.join()
        assertEquals(1, received.size)
    }

    @Test
    fun `RemoveMatchedMediaItems keeps items whose range holds the audio position`() {
        // Offset 2 s and a 3000 ms signature put the audio at 5 s in the track.
        val kept = item("kept", 2f, TimeRange(4.0, 6.0), durationMs = 3000)
        val dropped = item("dropped", 2f, TimeRange(2.5, 3.5), durationMs = 3000)
        val filter = RemoveMatchedMediaItems(OriginalMatchFallback())
        val signature = signature(3000)
        // free has no ranges and is kept; dropped ends at 3.5 s, before the 5 s position.
        assertEquals(listOf("kept", "free"), titles(filter(MatchResult(listOf(kept, dropped, item("free", 2f)), signature))))
        val onlyDropped = MatchResult(listOf(dropped), signature)
        // With every item dropped, the filter hands back a result equal to its input.
        assertEquals(onlyDropped, filter(onlyDropped))
    }
}
