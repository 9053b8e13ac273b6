package recognition

import b8.Outcome
import b8.Signature2

import com.shazam.shazamkit.internal.catalog.shazam.server.model.ResponseBody

import j1.RecognitionOptions
import j1.RecognitionUseCase

import l1.MatchResponse
import l1.RecognitionError

/**
 * A [RecognitionUseCase] that uses a Shazam client
 * to issue a network call to get recognition results.
 *
 * @param recognitionClient The Shazam client.
 * @param mapResponseBodyToRecognitionResult Maps the response body to the [MatchResponse].
 * @param mapRecognitionClientErrorToRecognitionError Maps the error to the [RecognitionError].
 */
class RemoteClientBasedRecognitionUseCase(
        private val recognitionClient: RemoteRecognitionClient,
        private val mapResponseBodyToRecognitionResult: (Signature2, ResponseBody) -> MatchResponse,
        private val mapRecognitionClientErrorToRecognitionError: (RecognitionClientError) -> RecognitionError,
) : RecognitionUseCase {

    /**
     * The original signature goes to the response mapper along with the body. Failures never reach
     * that mapper; they only pass through the error mapper.
     */
    override suspend fun recognize(
            signature: Signature2,
            options: RecognitionOptions,
    ): Outcome<RecognitionError, MatchResponse> =
            when (val outcome = recognitionClient.recognize(signature, options)) {
                is Outcome.Failure -> Outcome.Failure(mapRecognitionClientErrorToRecognitionError(outcome.value))
                is Outcome.Success -> Outcome.Success(mapResponseBodyToRecognitionResult(signature, outcome.value))
            }

}
