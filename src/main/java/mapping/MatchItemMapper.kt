/*
 * Copies a service match into the public item. The offset narrows from Double to Float, speedSkew
 * is dropped, and the start and end times stay null.
 */
package mapping

import matching.MatchItem
import recognition.MatchedMediaItem

class MatchItemMapper : (MatchItem) -> MatchedMediaItem {
    override fun invoke(item: MatchItem): MatchedMediaItem =
        MatchedMediaItem(
            track = item.track,
            offsetSeconds = item.offset?.toFloat(),
            signature = item.signature,
            frequencySkew = item.frequencySkew,
        )
}
