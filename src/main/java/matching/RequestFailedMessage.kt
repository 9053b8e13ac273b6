/*
 * Log message for a failed recognition request; the text is built only when the message is
 * invoked.
 */
package matching

import model.RecognitionFailure

@Suppress("unused")
class RequestFailedMessage(private val failure: RecognitionFailure) : () -> String {
    override fun invoke(): String = "Request failed: $failure"
}
