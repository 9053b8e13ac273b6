/*
 * Gives the kinds of failure that creating a session can report.
 */
package api

enum class ErrorKind {
    OUT_OF_MEMORY,
    ERROR_LOADING_SHAZAM_CORE,
}

/**
 * Why a session could not be created.
 */
data class RecognitionError(val kind: ErrorKind, val cause: Throwable?)
