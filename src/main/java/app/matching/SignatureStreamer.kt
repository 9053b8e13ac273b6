/*
 * Feeds audio chunks from a ring buffer into a signature generator on an executor thread, dropping
 * chunks once the generator's recorded duration passes the catalog's maximum recording length.
 * start submits one reading loop controlled by the running flag, stop clears that flag, zeroes the
 * generator's start time and duration, resets it and shuts the executor down, and flush only
 * resets the generator. Resets happen while holding the generator's own monitor.
 */
package app.matching

import app.signature.SigxBasedSignatureGenerator
import recognition.Catalog
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class SignatureStreamer(
    private val executor: ExecutorService,
    private val signatureGenerator: SigxBasedSignatureGenerator,
    private val ringBufferReader: RingBufferReader<AudioChunk>,
    private val catalog: Catalog
) : SignatureProducer {
    private val lock = Object()

    private val running = AtomicBoolean(false)

    override fun start(startReading: Boolean) {
        // A second start call while the loop is running returns here, so only one loop is
        // submitted.
        if (running.get()) return
        running.set(true)
        executor.submit {
            synchronized(lock) {
                // Position the reader before consuming chunks.
                if (startReading) {
                    ringBufferReader.seek(ringBufferReader.N - 1)
                } else {
                    ringBufferReader.seek(1L)
                }
                // The loop ends when the thread is interrupted, when running is cleared, or when
                // read throws InterruptedException; shutdownNow in stop triggers the interrupt.
                while (!Thread.interrupted() && running.get()) {
                    try {
                        val audioChunk = ringBufferReader.read()
                        // Running is checked again after the read returns, so a chunk read while
                        // stop runs is not fed into a generator that stop is resetting.
                        if (running.get()) {
                            // Chunks over the limit are logged and discarded, but the loop keeps
                            // reading the buffer.
                            if (signatureGenerator.durationFlow.value > catalog.maxRecordingMs()) {
                                ShazamLog.i(SkippedChunkMessage(audioChunk))
                                continue
                            }
                            signatureGenerator.feedAudio(
                                audioChunk.bytes, audioChunk.length, audioChunk.timestamp
                            )
                        }
                    } catch (e: InterruptedException) {
                        ShazamLog.i(InterruptedMessage)
                        break
                    }
                }
            }
        }
    }

    override fun stop() {
        synchronized(signatureGenerator) {
            running.set(false)
            // Entering the same monitor again is allowed, because Java monitors are reentrant.
            synchronized(signatureGenerator) {
                signatureGenerator.startTime = 0
                signatureGenerator.durationFlow.value = 0
            }
            signatureGenerator.reset()
            // A shut-down executor rejects later submissions, so calling start after stop cannot
            // run the loop again.
            executor.shutdownNow()
        }
    }

    override fun flush() {
        synchronized(signatureGenerator) { signatureGenerator.reset() }
    }
}
