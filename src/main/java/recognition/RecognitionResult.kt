package recognition

import api.ShazamKitMatchException
import api.Signature2

sealed class RecognitionResult {
    data class MatchResult(val items: List<SignatureProducer>, val signature: Signature2) : RecognitionResult()

    data object NoMatch : RecognitionResult()

    data class ErrorResult(val cause: ShazamKitMatchException, val signature: Signature2?) : RecognitionResult()
}
