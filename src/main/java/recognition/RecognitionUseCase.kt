package recognition

import api.Outcome
import api.Signature2
import matching.MatchResponse
import model.RecognitionFailure

interface RecognitionUseCase {
    suspend fun recognize(signature: Signature2, tag: TagId): Outcome<RecognitionFailure, MatchResponse>
}
