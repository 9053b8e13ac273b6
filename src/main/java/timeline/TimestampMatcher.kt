/*
 * A half-open check: for a range from 10 to 20, 10 matches and 20 does not, so two back-to-back
 * ranges never both match the same timestamp.
 */
package timeline

import recognition.TimeRange

object TimestampMatcher {
    /**
     * Whether [timestamp] (seconds) lies in [timeRange], its start included and its end excluded.
     */
    fun matches(timeRange: TimeRange, timestamp: Double): Boolean =
        timestamp >= timeRange.startTime && timestamp < timeRange.endTime
}
