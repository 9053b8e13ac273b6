package api

import recognition.ErrorCode

/**
 * Why a recognition ended in an error.
 */
class ShazamKitMatchException(val code: ErrorCode, cause: Throwable?) : Exception(code.name, cause)
