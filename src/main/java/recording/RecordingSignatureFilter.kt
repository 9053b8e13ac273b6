package recording

import api.ShazamKitMatchException
import model.RecognitionFailure

object RecordingSignatureFilter : (RecognitionFailure) -> ShazamKitMatchException {
    override fun invoke(failure: RecognitionFailure): ShazamKitMatchException =
        ShazamKitMatchException(failure.code, failure.cause)
}
