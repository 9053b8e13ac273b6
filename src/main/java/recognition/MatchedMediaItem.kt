/*
 * Pairs a track with where the signature sits in it, the signature itself, and an optional
 * frequency skew that FrequencySkewFilter checks. Start and end times are fixed at construction
 * and default to null. timeRanges reads the track's list on every access.
 */
package recognition

import api.Signature

/**
 * A span of a track, in seconds.
 */
data class TimeRange(val startTime: Double, val endTime: Double)

/**
 * One matched item: the track, where the signature starts in it ([offsetSeconds]) and the
 * signature it was matched with.
 */
class MatchedMediaItem(
    val track: Track,
    startTimeSeconds: Double? = null,
    endTimeSeconds: Double? = null,
    val offsetSeconds: Float?,
    val signature: Signature,
    val frequencySkew: Float? = null,
) {
    val startTime: Double? = startTimeSeconds
    val endTime: Double? = endTimeSeconds
    val timeRanges: List<TimeRange> get() = track.timeRanges
}
