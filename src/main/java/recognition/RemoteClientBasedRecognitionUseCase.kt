package recognition

import api.Outcome
import api.Signature

import com.shazam.shazamkit.internal.catalog.shazam.server.model.ResponseBody

import matching.MatchResponse
import model.RecognitionFailure

/**
 * A [RecognitionUseCase] that uses a Shazam client
 * to issue a network call to get recognition results.
 *
 * @param recognitionClient The Shazam client.
 * @param mapResponseBodyToRecognitionResult Maps the response body to the [MatchResponse].
 * @param mapRecognitionClientErrorToRecognitionError Maps the error to the [RecognitionFailure].
 */
class RemoteClientBasedRecognitionUseCase(
        private val recognitionClient: RemoteRecognitionClient,
        private val mapResponseBodyToRecognitionResult: (Signature, ResponseBody) -> MatchResponse,
        private val mapRecognitionClientErrorToRecognitionError: (RecognitionClientError) -> RecognitionFailure,
) : RecognitionUseCase {

    /**
     * The original signature goes to the response mapper along with the body. Failures never reach
     * that mapper; they only pass through the error mapper.
     */
    override suspend fun recognize(
            signature: Signature,
            tag: TagId,
    ): Outcome<RecognitionFailure, MatchResponse> =
            when (val outcome = recognitionClient.recognize(signature, tag)) {
                is Outcome.Failure -> Outcome.Failure(mapRecognitionClientErrorToRecognitionError(outcome.failure))
                is Outcome.Success -> Outcome.Success(mapResponseBodyToRecognitionResult(signature, outcome.value))
            }

}
