/*
 * One request: a signature and a tag go in, and a failure or a parsed match response comes out.
 */
package recognition

import api.Outcome
import api.Signature
import matching.MatchResponse
import model.RecognitionFailure

interface RecognitionUseCase {
    suspend fun recognize(signature: Signature, tag: TagId): Outcome<RecognitionFailure, MatchResponse>
}
