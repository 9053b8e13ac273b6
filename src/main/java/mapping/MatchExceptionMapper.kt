/*
 * Turns a failed request into the exception carried by an ErrorResult, keeping the code and cause
 * and dropping retryable.
 */
package mapping

import api.ShazamKitMatchException
import model.RecognitionFailure

object MatchExceptionMapper : (RecognitionFailure) -> ShazamKitMatchException {
    override fun invoke(failure: RecognitionFailure): ShazamKitMatchException =
        ShazamKitMatchException(failure.code, failure.cause)
}
