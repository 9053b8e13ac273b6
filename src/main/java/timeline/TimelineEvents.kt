/*
 * Lets a caller step from one event time to the next and read the match as it stands at each of
 * them.
 */
package timeline

import recognition.RecognitionResult.MatchResult

interface TimelineEvents {
    /**
     * The first event after [timeMillis], or null when there is none.
     */
    fun nextTimelineEvent(timeMillis: Double): Double?

    /**
     * The match as it stands at [timeMillis].
     */
    fun matchAt(timeMillis: Double): MatchResult
}
