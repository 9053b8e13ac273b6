package model

import recognition.ErrorCode

/**
 * A failed recognition request; a [retryable] one may succeed with another signature.
 */
data class RecognitionFailure(val code: ErrorCode, val cause: Throwable?, val retryable: Boolean)
