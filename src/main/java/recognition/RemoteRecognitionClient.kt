package recognition

import api.Outcome
import api.Signature2
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ResponseBody

interface RemoteRecognitionClient {
    suspend fun recognize(signature: Signature2, options: TagId): Outcome<RecognitionClientError, ResponseBody>
}
