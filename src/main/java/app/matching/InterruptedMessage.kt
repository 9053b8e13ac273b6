/*
 * A singleton function object that returns a fixed message about audio processing being
 * interrupted.
 */
package app.matching

object InterruptedMessage : () -> String {
    override fun invoke() =
        "ShazamKit Core component interrupted while processing audio."
}
