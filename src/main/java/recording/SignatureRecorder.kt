package recording

import matching.MatchItem
import recognition.SignatureProducer

class SignatureRecorder : (MatchItem) -> SignatureProducer {
    override fun invoke(item: MatchItem): SignatureProducer =
        SignatureProducer(
            track = item.track,
            offsetSeconds = item.offset?.toFloat(),
            signature = item.signature,
            frequencySkew = item.frequencySkew,
        )
}
