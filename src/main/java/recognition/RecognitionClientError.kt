package recognition

/**
 * Expresses the error that occurred during asynchronous recognition.
 *
 * @param type The type of error.
 * @param cause The underlying cause of the error, if applicable.
 */
data class RecognitionClientError(val type: ErrorCode, val cause: Throwable?)
