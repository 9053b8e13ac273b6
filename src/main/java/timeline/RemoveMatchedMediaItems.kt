package timeline

import recognition.RecognitionResult.MatchResult
import recognition.MatchedMediaItem

/**
 * This class will get rid of any items from the match for which the timestamp is start via the offset of the item
 * is out of the timestamp range defined in the item.
 */
class RemoveMatchedMediaItems(private val fallback: (MatchResult) -> MatchResult) : (MatchResult) -> MatchResult {
    override fun invoke(match: MatchResult): MatchResult {
        // An empty match comes back as is, without calling the callback.
        if (match.items.isEmpty()) return match

        val originalSignature = match.signature
        val matchingItems = mutableListOf<MatchedMediaItem>()

        for (matchedMediaItem in match.items) {
            val offsetSeconds = matchedMediaItem.offsetSeconds
            // Items with no time ranges or no offset are always kept. Example: offsetSeconds 2 and
            // durationMs 3000 are checked as 5 seconds.
            val isMatching = matchedMediaItem.timeRanges.isEmpty() ||
                    offsetSeconds == null ||
                    matchedMediaItem.timeRanges.any {
                        // Include the duration in the offset
                        TimestampMatcher.matches(timestamp = offsetSeconds.toDouble() + originalSignature.durationMs / 1000.0, timeRange = it)
                    }

            if (isMatching) {
                matchingItems.add(matchedMediaItem)
            }
        }

        // If no item survives, the callback builds the result from the whole original match.
        return if (matchingItems.isEmpty())
            fallback(match)
        else
            MatchResult(matchingItems, match.signature)
    }
}
