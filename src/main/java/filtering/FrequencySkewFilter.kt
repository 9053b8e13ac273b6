/*
 * Narrows a match to the items whose frequency skew is small, with a configurable fallback for
 * when every item fails the check.
 */
package filtering

import recognition.RecognitionResult.MatchResult
import kotlin.math.absoluteValue

/**
 * Drops the items matched with a frequency skew above [MAX_FREQUENCY_SKEW]; when none is left, the
 * fallback builds the result from the whole match.
 */
class FrequencySkewFilter(private val fallback: (MatchResult) -> MatchResult) : (MatchResult) -> MatchResult {
    override fun invoke(match: MatchResult): MatchResult {
        // An empty match is returned as it is, so the fallback never receives one.
        if (match.items.isEmpty()) return match
        // A null skew counts as 0 and passes. The check uses the absolute value, so -0.04 is kept,
        // 0.06 is dropped, and exactly 0.05 is kept.
        val items = match.items.filter { (it.frequencySkew?.absoluteValue ?: 0f) <= MAX_FREQUENCY_SKEW }
        // The filtered result keeps the original signature.
        return if (items.isEmpty()) fallback(match) else MatchResult(items, match.signature)
    }

    companion object {
        const val MAX_FREQUENCY_SKEW = 0.05f
    }
}
