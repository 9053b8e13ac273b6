/*
 * Rebuilds each matched item, keeping its track, times and signature but replacing its offset with
 * the given value narrowed to Float; the result keeps the match's signature.
 */
package timeline

import recognition.RecognitionResult.MatchResult
import recognition.MatchedMediaItem
import recognition.Track

class FixedOffsetUpdater : (MatchResult, Double) -> MatchResult {
    override fun invoke(match: MatchResult, offsetToUse: Double): MatchResult {
        return MatchResult(match.items.map {
            MatchedMediaItem(
                    track = Track(it),
                    startTimeSeconds = it.startTime,
                    endTimeSeconds = it.endTime,
                    offsetSeconds = offsetToUse.toFloat(),
                    signature = it.signature
            )
        }, match.signature)
    }
}
