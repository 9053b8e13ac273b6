/*
 * The caller pushes PCM chunks in with writeAudio and collects the session's results from the
 * returned flow.
 */
package api

import kotlinx.coroutines.flow.Flow
import recognition.RecognitionResult

/**
 * Recognizes the audio written into it and reports the results as they come.
 */
interface StreamingSession {
    fun writeAudio(audioData: ByteArray, offset: Int, timestampMs: Long)

    fun recognitionResults(): Flow<RecognitionResult>
}
