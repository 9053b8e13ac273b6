/*
 * Runs whole sessions end to end against a local recognition server that is started before each
 * test and stopped after it. There are three cases. A clip from the middle of a catalog track must
 * match that track at the right offset. An empty write must come back as an error result. An
 * unsupported sample rate must make creation fail.
 */
package app.matching

import api.AudioSource
import api.CatalogImpl
import api.DeveloperToken
import api.DeveloperTokenProvider
import api.ErrorKind
import api.Outcome
import api.StreamingSession
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import recognition.ErrorCode
import recognition.RecognitionResult
import recognition.ShazamBaseUrlProvider
import recognitionserver.StandInRecognitionServer
import java.io.File
import java.net.URL
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Robolectric provides Android classes such as android.util.Log, which the library's loggers call,
 * on a plain JVM.
 */
@RunWith(RobolectricTestRunner::class)
class StreamingSessionTest {
    /**
     * Port 0 lets the system pick a free port, which is read back as server.port. The server's
     * token matches the provider's below, and its tracks come from the catalog file.
     */
    private val server = StandInRecognitionServer(0, "token", File("stubs/catalog.json"))
    private val catalog = CatalogImpl(
        object : DeveloperTokenProvider {
            override fun developerToken() = DeveloperToken("token")
        },
        Locale.US,
    )

    /**
     * create suspends, so it runs inside runBlocking. The buffer and chunk sizes are the same as
     * the example's.
     */
    private fun create(sampleRate: Int) = runBlocking {
        MatcherBasedStreamingSession.create(
            catalog,
            object : AudioSource {
                override fun sampleRateInHz() = sampleRate
                override fun bufferSize() = 4096
            },
            2048,
        )
    }

    /**
     * The cast throws ClassCastException when creation failed, which fails the test.
     */
    private fun session() = (create(16_000) as Outcome.Success<StreamingSession>).value

    @Before
    fun startService() {
        server.start()
        // Set after start, because the port is known only then.
        System.setProperty(ShazamBaseUrlProvider.PROPERTY, "http://127.0.0.1:${server.port}/")
    }

    @After
    fun stopService() = server.stop()

    @Test
    fun `a clip from the middle of a catalog track matches it`() {
        val track = server.tracks[1]
        // At 16 kHz, 16-bit mono audio takes 32000 bytes per second, so this clip covers seconds 6
        // to 16: bytes 192000 to 512000, or 10 s of audio.
        val clip = track.pcm(16_000).copyOfRange(6 * 32_000, 16 * 32_000)
        val session = session()
        // A daemon thread writes without pacing, as fast as writeAudio returns, and cannot keep
        // the JVM alive.
        thread(isDaemon = true) {
            for (start in clip.indices step 2048) {
                val chunk = clip.copyOfRange(start, minOf(start + 2048, clip.size))
                session.writeAudio(chunk, chunk.size, System.currentTimeMillis())
            }
        }
        // first takes the first result and cancels the collection; the 30 s timeout stops a
        // session that hangs.
        val result = runBlocking { withTimeout(30_000) { session.recognitionResults().first() } }

        val item = (result as RecognitionResult.MatchResult).items.single()
        assertEquals(track.title, item.track.title)
        // Both subtitle and artist are expected to carry the track's artist.
        assertEquals(track.artist, item.track.subtitle)
        assertEquals(track.artist, item.track.artist)
        // The artwork URL is expected in the 1200x800 form that the mapping test checks.
        assertEquals(URL("https://artwork.example.com/1002/1200x800bb.jpg"), item.track.artworkUrl)
        // The clip starts 6 s into the track, so the offset must be within 0.2 s of 6.
        assertEquals(6.0, item.offsetSeconds!!.toDouble(), 0.2)
        (session as MatcherBasedStreamingSession).finalize()
    }

    @Test
    fun `an empty write is reported to the collector`() {
        val session = session()
        val result = runBlocking {
            // The loop keeps writing until the collector holds a result, so it does not matter how
            // many writes happen before the collector subscribes. delay yields the single
            // runBlocking thread to it.
            val first = async { session.recognitionResults().first() }
            while (!first.isCompleted) {
                // A zero-length array with length 0 and timestamp 1.
                session.writeAudio(ByteArray(0), 0, 1L)
                delay(10)
            }
            first.await()
        }
        assertEquals(ErrorCode.PROVIDED_EMPTY_AUDIO_DATA, (result as RecognitionResult.ErrorResult).cause.code)
    }

    @Test
    fun `an unsupported sample rate fails to load the core`() {
        // 12345 Hz is expected to fail at core loading and to be reported as a Failure rather than
        // thrown.
        assertEquals(ErrorKind.ERROR_LOADING_SHAZAM_CORE, (create(12_345) as Outcome.Failure).failure.kind)
    }
}
