/*
 * The three results a session emits. An error's signature may be null, while a match always
 * carries one.
 */
package recognition

import api.ShazamKitMatchException
import api.Signature

sealed class RecognitionResult {
    data class MatchResult(val items: List<MatchedMediaItem>, val signature: Signature) : RecognitionResult()

    data object NoMatch : RecognitionResult()

    data class ErrorResult(val cause: ShazamKitMatchException, val signature: Signature?) : RecognitionResult()
}
