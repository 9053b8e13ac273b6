package mapping

import matching.MatchItem
import recognition.SignatureProducer

class MatchItemMapper : (MatchItem) -> SignatureProducer {
    override fun invoke(item: MatchItem): SignatureProducer =
        SignatureProducer(
            track = item.track,
            offsetSeconds = item.offset?.toFloat(),
            signature = item.signature,
            frequencySkew = item.frequencySkew,
        )
}
