package timeline

import recognition.RecognitionResult
import recognition.RecognitionResult.MatchResult
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

/**
 * Allows to create a [Flow] to iterate over the calculated recognition result.
 * This uses the timeRanges to filter the MatchedMediaItem to include for the various results.
 */
class TimeRangesBasedTimeline(
        private val matchResult: MatchResult,
        private val timelineEvents: TimelineEvents,
        private val updateMatchOffset: (MatchResult, Double) -> MatchResult,
        private val delayMatchAudioStartTimestamp: (MatchResult, Double) -> MatchResult
) : Timeline {
    /**
     * The first item's offset anchors the timeline. With no items or no offset, delayedResults is
     * an empty flow.
     */
    private val startOffset: Double? = matchResult.items.firstOrNull()?.offsetSeconds?.toDouble()
    private val durationMs: Long = matchResult.signature.durationMs

    override fun delayedResults(): Flow<RecognitionResult> {
        val offset = startOffset ?: return emptyFlow()

        return flow {
            // This offset is the offset to when the next timestamp needs to be emitted, from the start of the stream
            val startingNextTimestamp = offset * 1000 + durationMs

            if (!currentCoroutineContext().isActive) return@flow

            // Example: offset 2 and durationMs 3000 search for the first event after 5000.
            var nextTimelineEvent = timelineEvents.nextTimelineEvent(startingNextTimestamp)

            if (nextTimelineEvent == null) return@flow

            var delayMs = nextTimelineEvent - startingNextTimestamp

            // delay truncates any fractional milliseconds.
            delay(delayMs.toLong())

            do {
                // nextTimelineEvent cannot be null here, because every null path returns first.
                // Item offsets become event minus durationMs, in seconds, and signatures then move by the wait
                // before this emission.
                emit(
                        delayMatchAudioStartTimestamp(
                                updateMatchOffset(
                                        timelineEvents.matchAt(timeMillis = nextTimelineEvent!!),
                                        (nextTimelineEvent - durationMs) / 1000
                                ),
                                delayMs
                        )
                )

                // Checked after each emit, so a cancelled collector gets nothing more.
                if (!currentCoroutineContext().isActive) return@flow

                val previousTimelineEvent: Double = nextTimelineEvent
                nextTimelineEvent = timelineEvents.nextTimelineEvent(previousTimelineEvent)

                if (nextTimelineEvent == null) return@flow

                // Later waits are gaps between consecutive events, not time since the start.
                delayMs = nextTimelineEvent - previousTimelineEvent

                delay(delayMs.toLong())
            } while (true)
        }
    }
}
