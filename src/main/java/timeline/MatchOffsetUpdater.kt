/*
 * Rebuilds each matched item, keeping its track, times and offset but shifting its signature by
 * the given value through withOffset; the match-level signature is carried over unchanged.
 */
package timeline

import recognition.RecognitionResult.MatchResult
import recognition.MatchedMediaItem
import recognition.Track

class MatchOffsetUpdater : (MatchResult, Double) -> MatchResult {
    override fun invoke(match: MatchResult, offsetToUse: Double): MatchResult {
        return MatchResult(match.items.map {
            MatchedMediaItem(
                    track = Track(it),
                    startTimeSeconds = it.startTime,
                    endTimeSeconds = it.endTime,
                    offsetSeconds = it.offsetSeconds,
                    signature = it.signature.withOffset(offsetToUse)
            )
        }, match.signature)
    }
}
