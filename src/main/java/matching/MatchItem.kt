package matching

import api.Signature
import recognition.Track

/**
 * One match of the service; [offset] is where the signature starts in the track, in seconds.
 */
data class MatchItem(
    val offset: Double?,
    val speedSkew: Float?,
    val frequencySkew: Float?,
    val signature: Signature,
    val track: Track,
)
