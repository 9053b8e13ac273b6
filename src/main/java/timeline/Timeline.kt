/*
 * A source that hands out recognition results as a flow.
 */
package timeline

import kotlinx.coroutines.flow.Flow
import recognition.RecognitionResult

interface Timeline {
    fun delayedResults(): Flow<RecognitionResult>
}
