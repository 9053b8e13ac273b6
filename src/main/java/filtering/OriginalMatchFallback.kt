/*
 * The identity fallback: paired with FrequencySkewFilter, a match whose items all exceed the limit
 * comes back unfiltered.
 */
package filtering

import recognition.RecognitionResult.MatchResult

/**
 * The filters' fallback when they would leave no item: the match as it is.
 */
class OriginalMatchFallback : (MatchResult) -> MatchResult {
    override fun invoke(match: MatchResult): MatchResult = match
}
