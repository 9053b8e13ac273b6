/*
 * Checks FrequencySkewFilter on a match whose placeholder tracks differ only in their skew. Items
 * whose skew is large in either direction are dropped, items with a small or null skew are kept in
 * order, and a match that would lose every item comes back unchanged.
 */
package filtering

import api.Signature
import org.junit.Assert.assertEquals
import org.junit.Test
import recognition.RecognitionResult.MatchResult
import recognition.MatchedMediaItem
import recognition.Track
import time.SignatureTimeSource
import time.SystemTimeProvider

class FrequencySkewFilterTest {
    private val signature = Signature(byteArrayOf(1), 3_000, SignatureTimeSource(SystemTimeProvider, 1))

    private fun item(skew: Float?) = MatchedMediaItem(
        Track.create("$skew", "$skew", "artist", null, null, null, null, null, null, emptyList(), null, null),
        offsetSeconds = 1f,
        signature = signature,
        frequencySkew = skew,
    )

    @Test
    fun `items with a large frequency skew are dropped, else the match stays whole`() {
        val filter = FrequencySkewFilter(OriginalMatchFallback())
        val kept = listOf(item(0.01f), item(null))
        assertEquals(kept, filter(MatchResult(kept + item(-0.2f), signature)).items)
        val allSkewed = MatchResult(listOf(item(0.3f)), signature)
        // When no item survives, the filter returns a result equal to its input rather than an
        // empty match.
        assertEquals(allSkewed, filter(allSkewed))
    }
}
