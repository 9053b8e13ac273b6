package mapping

import api.Signature2
import matching.MatchItem
import matching.MatchResponse
import recognition.RecognitionResult
import recognition.SignatureProducer

/**
 * A response without tracks is a NoMatch; otherwise each track becomes an item of the match.
 */
class MatchResponseMapper(
    private val itemMapper: (MatchItem) -> SignatureProducer,
) : (MatchResponse, Signature2) -> RecognitionResult {
    override fun invoke(response: MatchResponse, signature: Signature2): RecognitionResult =
        if (response.tracks.isEmpty()) {
            RecognitionResult.NoMatch
        } else {
            RecognitionResult.MatchResult(response.tracks.map(itemMapper), signature)
        }
}
