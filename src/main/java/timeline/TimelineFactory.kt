/*
 * Builds a range-driven timeline for a match: FixedOffsetUpdater sets the offsets and
 * MatchOffsetUpdater shifts the signatures.
 */
package timeline

import recognition.RecognitionResult.MatchResult

class TimelineFactory() : (MatchResult) -> Timeline {
    override fun invoke(match: MatchResult): Timeline {
        return TimeRangesBasedTimeline(match, RangeTimeline(match), FixedOffsetUpdater(), MatchOffsetUpdater())
    }
}
