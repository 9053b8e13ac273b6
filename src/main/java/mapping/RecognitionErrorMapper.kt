/*
 * Turns a client error into the failure model, copying its type and cause and deciding whether
 * another request is worth making.
 */
package mapping

import model.RecognitionFailure
import recognition.ErrorCode
import recognition.RecognitionClientError

/**
 * A server error or a too short signature may succeed with another request, so they are retryable.
 */
object RecognitionErrorMapper : (RecognitionClientError) -> RecognitionFailure {
    /**
     * Any other type, such as PROVIDED_EMPTY_AUDIO_DATA, is marked not retryable.
     */
    override fun invoke(error: RecognitionClientError): RecognitionFailure =
        RecognitionFailure(
            code = error.type,
            cause = error.cause,
            retryable = error.type == ErrorCode.SERVER_ERROR || error.type == ErrorCode.INVALID_SIGNATURE_DURATION,
        )
}
