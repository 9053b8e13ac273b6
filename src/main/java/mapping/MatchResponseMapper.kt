/*
 * Turns one service response and the signature sent with it into the session's result type.
 */
package mapping

import api.Signature
import matching.MatchItem
import matching.MatchResponse
import recognition.RecognitionResult
import recognition.MatchedMediaItem

/**
 * A response without tracks is a NoMatch; otherwise each track becomes an item of the match.
 */
class MatchResponseMapper(
    private val itemMapper: (MatchItem) -> MatchedMediaItem,
) : (MatchResponse, Signature) -> RecognitionResult {
    /**
     * retryMs and status are not used here. Items keep the response's order, and the same
     * signature is placed on the result.
     */
    override fun invoke(response: MatchResponse, signature: Signature): RecognitionResult =
        if (response.tracks.isEmpty()) {
            RecognitionResult.NoMatch
        } else {
            RecognitionResult.MatchResult(response.tracks.map(itemMapper), signature)
        }
}
