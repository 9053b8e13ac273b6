/*
 * A lower level than RecognitionUseCase: it yields the raw response body rather than a
 * MatchResponse.
 */
package recognition

import api.Outcome
import api.Signature
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ResponseBody

interface RemoteRecognitionClient {
    suspend fun recognize(signature: Signature, tag: TagId): Outcome<RecognitionClientError, ResponseBody>
}
