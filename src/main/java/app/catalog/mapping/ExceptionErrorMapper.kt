/*
 * Converts a server exception list into a recognition error using only the first entry's code; any
 * other code, an empty list or a null entry gives UNKNOWN.
 */
package app.catalog.mapping

import com.shazam.shazamkit.internal.catalog.shazam.server.model.Exceptions
import recognition.ErrorCode
import recognition.RecognitionClientError

internal object ExceptionErrorMapper : (List<Exceptions?>) -> RecognitionClientError {

    override fun invoke(exceptions: List<Exceptions?>): RecognitionClientError =
        when (exceptions.firstOrNull()?.code) {
            "sh.001" -> RecognitionClientError(ErrorCode.INVALID_SIGNATURE, null)
            "sh.002" -> RecognitionClientError(ErrorCode.INVALID_SIGNATURE_DURATION, null)
            else -> RecognitionClientError(ErrorCode.UNKNOWN, null)
        }
}
