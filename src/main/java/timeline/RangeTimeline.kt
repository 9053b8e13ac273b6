/*
 * Turns item time ranges into a timeline of event times in milliseconds and tells which items
 * apply at a given time. Items with ranges feed their start and end points into two sets, and
 * items with no ranges are added to every matchAt result.
 */
package timeline

import recognition.RecognitionResult.MatchResult
import recognition.MatchedMediaItem

class RangeTimeline(private val originalMatch: MatchResult) : TimelineEvents {
    private val startTimes: MutableSet<Double> = mutableSetOf()
    private val endTimes: MutableSet<Double> = mutableSetOf()

    private val matchedItems = mutableListOf<MatchedMediaItem>()
    private val unmatchedItems = mutableListOf<MatchedMediaItem>()

    init {
        for (item in originalMatch.items) {
            if (item.timeRanges.isNotEmpty()) {
                matchedItems.add(item)

                for (time in item.timeRanges) {
                    startTimes.add(time.startTime.toMillis())
                    endTimes.add(time.endTime.toMillis())
                }
            } else {
                unmatchedItems.add(item)
            }
        }
    }

    /**
     * The sets drop duplicates, so ranges 1–3 s and 3–5 s give events 1000, 3000 and 5000. After
     * 3000 the answer is 5000, and after the last event it is null.
     */
    override fun nextTimelineEvent(timeMillis: Double): Double? {
        // We combine the start and end times, as we are looking for transitions "when",
        // no matter if there are starts or ends
        return (startTimes + endTimes)
                .sorted()
                .firstOrNull { it > timeMillis }
    }

    override fun matchAt(timeMillis: Double): MatchResult {
        val matchingTimeRanges = matchedItems.filter {
            it.timeRanges.any {
                // Positive times are turned back into seconds before matching; zero or negative
                // values are passed as they are.
                TimestampMatcher.matches(it, if (timeMillis > 0) timeMillis / 1000 else timeMillis)
            }
        }

        val matchingItems = matchingTimeRanges + unmatchedItems

        return MatchResult(matchingItems, originalMatch.signature)
    }

    private fun Double.toMillis(): Double = this * 1000
}
