/*
 * The single suspending step that turns fed audio into a Signature of at least the requested
 * length.
 */
package generator

import api.Signature

interface SignatureGenerator {
    /**
     * Waits until more than [minDurationInMs] of audio was fed, then returns its signature.
     */
    suspend fun generateSignatureWithAtLeastDurationMs(minDurationInMs: Long): Signature
}
