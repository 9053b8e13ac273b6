// The library's start: recognizes a raw 16-bit mono PCM file, written into a session at the audio's
// own pace, as a microphone delivers it, and prints each result that comes while it plays.
// Run: mvn -q compile exec:java -Dexec.mainClass=example.ExampleKt -Drecognition.baseUrl=URL -Dexec.args="FILE TOKEN [SAMPLE_RATE]"
package example

import api.AudioSource
import api.CatalogImpl
import api.DeveloperToken
import api.DeveloperTokenProvider
import api.Outcome
import app.matching.MatcherBasedStreamingSession
import java.io.File
import java.util.Locale
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import recognition.RecognitionResult

/**
 * Bytes per write, also passed to the session when it is created. 2048 bytes are 1024 16-bit
 * samples, which is 64 ms at 16 kHz.
 */
private const val CHUNK_SIZE = 2048

fun main(args: Array<String>): Unit = runBlocking {
    val pcm = File(args[0]).readBytes()
    // The optional third argument overrides the 16 kHz default. A non-numeric value throws
    // NumberFormatException before any session exists.
    val sampleRate = args.getOrNull(2)?.toInt() ?: 16_000
    val tokenProvider = object : DeveloperTokenProvider {
        override fun developerToken() = DeveloperToken(args[1])
    }
    val audioSource = object : AudioSource {
        override fun sampleRateInHz() = sampleRate
        override fun bufferSize() = 4096
    }
    val catalog = CatalogImpl(tokenProvider, Locale.getDefault())
    val session = when (val outcome = MatcherBasedStreamingSession.create(catalog, audioSource, CHUNK_SIZE)) {
        is Outcome.Failure -> {
            println("Session error: ${outcome.failure.kind}")
            // exitProcess returns Nothing, so this branch fits a when that must yield a session.
            exitProcess(1)
        }
        is Outcome.Success -> outcome.value
    }
    // The writer runs on the IO dispatcher, so the collection below proceeds on the runBlocking
    // thread at the same time.
    launch(Dispatchers.IO) {
        for (start in pcm.indices step CHUNK_SIZE) {
            // The last chunk holds whatever remains, so it can be shorter than CHUNK_SIZE.
            val chunk = pcm.copyOfRange(start, minOf(start + CHUNK_SIZE, pcm.size))
            session.writeAudio(chunk, chunk.size, System.currentTimeMillis())
            // Waits for the chunk's play time: bytes / 2 gives samples, and times 1000 / rate
            // gives milliseconds, e.g. 2048 / 2 * 1000 / 16000 = 64 ms. Integer division drops the
            // fraction, so at 44100 Hz it waits 23 ms.
            delay(chunk.size / 2 * 1000L / sampleRate)
        }
    }
    var results = 0
    // Collection stops at the audio's length plus 5 s: a 320000-byte clip at 16 kHz is 10000 ms,
    // so the limit is 15000 ms. withTimeoutOrNull returns null at that point instead of throwing.
    withTimeoutOrNull(pcm.size / 2 * 1000L / sampleRate + 5_000) {
        session.recognitionResults().collect { result ->
            results++
            when (result) {
                is RecognitionResult.MatchResult -> result.items.forEach {
                    println("Match: ${it.track.title} by ${it.track.artist} at ${it.offsetSeconds} s, artwork ${it.track.artworkUrl}")
                }
                RecognitionResult.NoMatch -> println("No match")
                is RecognitionResult.ErrorResult -> println("Error: ${result.cause.code}")
            }
        }
    }
    if (results == 0) println("No result before the audio ended")
    // Ends the process without waiting for the writer coroutine or any other thread that is still
    // running.
    exitProcess(0)
}
