// Stand-in for the remote recognition service: a small HTTP server on 127.0.0.1 over the tracks of
// catalog.json, each described as a sequence of tones. Every answer is computed from the request:
// the bearer token, and the signature, which is decoded, measured and aligned against each track's
// reference signature (made from its tones with the SigX stand-in).
// Run: StandInRecognitionServerKt PORT TOKEN [CATALOG_FILE]
package recognitionserver

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.shazam.sig.SampleRate
import com.shazam.sig.SigOptions
import com.shazam.sig.SigType
import com.shazam.sigx.SigX
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sin

data class Artwork(val url: String?, val width: Int?, val height: Int?)

data class CatalogTrack(
    val id: String,
    val title: String?,
    val artist: String?,
    val url: String?,
    val isrc: String?,
    val genres: List<String>?,
    val artwork: Artwork?,
    val noteMs: Int,
    val notes: List<Int>,
) {
    /** The track as 16-bit little-endian mono PCM at [sampleRate]. */
    fun pcm(sampleRate: Int): ByteArray {
        val perNote = noteMs * sampleRate / 1000
        val out = ByteArray(notes.size * perNote * 2)
        var phase = 0.0
        notes.forEachIndexed { n, hz ->
            for (i in 0 until perNote) {
                val sample = (sin(phase) * 12_000).toInt()
                phase += 2 * PI * hz / sampleRate
                val at = 2 * (n * perNote + i)
                out[at] = sample.toByte()
                out[at + 1] = (sample shr 8).toByte()
            }
        }
        return out
    }
}

private class Catalog(val tracks: List<CatalogTrack>)

private class Alignment(val track: CatalogTrack, val frame: Int, val score: Double, val frequencySkew: Double)

class StandInRecognitionServer(port: Int, private val token: String, catalogFile: File) {
    val tracks: List<CatalogTrack> = Gson().fromJson(catalogFile.readText(), Catalog::class.java).tracks
    private val references = tracks.associateWith { features(signatureOf(it.pcm(16_000), 16_000)) }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/", ::handle)
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (status, body) = when {
            !exchange.requestURI.path.matches(Regex("/v1/catalog/[a-z]+/recognize")) -> 404 to mapOf("error" to "not found")
            exchange.requestHeaders.getFirst("Authorization") != "Bearer $token" -> 401 to mapOf("error" to "unauthorized")
            else -> 200 to recognize(exchange.requestBody.readBytes().decodeToString())
        }
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun recognize(request: String): Map<String, Any?> {
        val signature = runCatching {
            val uri = JsonParser.parseString(request).asJsonObject["signature"].asJsonObject["uri"].asString
            Base64.getDecoder().decode(uri.substringAfter("base64,"))
        }.getOrNull()
        if (signature == null || !signature.copyOf(SigX.MAGIC.size).contentEquals(SigX.MAGIC)) return exception("sh.001")
        val frames = features(signature)
        if (frames.size < MIN_FRAMES) return exception("sh.002")
        if (frames.count { it != 0 } * 10 <= frames.size) {
            return results(retry = mapOf("recordingIntermissionInMilliseconds" to INTERMISSION_MS))
        }
        val best = tracks.mapNotNull { align(it, frames) }.maxByOrNull { it.score }
        val durationMs = frames.size * FRAME_MS
        return when {
            best != null && best.score >= MIN_SCORE -> match(best)
            durationMs < MAX_MS -> results(retry = mapOf("retryInMilliseconds" to minOf(MAX_MS, durationMs + STEP_MS)))
            else -> results(matches = emptyList<Any>())
        }
    }

    /** The best place of [frames] in the track: the share of its tonal frames within a semitone there. */
    private fun align(track: CatalogTrack, frames: List<Int>): Alignment? {
        val reference = references.getValue(track)
        if (frames.size > reference.size) return null
        val tonal = frames.indices.filter { frames[it] != 0 }
        val (frame, hits) = (0..reference.size - frames.size)
            .map { at -> at to tonal.filter { abs(frames[it] - reference[at + it]) <= 1 } }
            .maxBy { it.second.size }
        val semitones = hits.map { frames[it] - reference[frame + it] }.average().takeIf { !it.isNaN() } ?: 0.0
        return Alignment(track, frame, hits.size.toDouble() / tonal.size, 2.0.pow(semitones / 12) - 1)
    }

    private fun match(alignment: Alignment): Map<String, Any?> {
        val track = alignment.track
        val songId = "song-${track.id}"
        val shazamSong = mapOf(
            "attributes" to mapOf("name" to track.title, "artistName" to track.artist, "shazamUrl" to track.url),
            "relationships" to mapOf("songs" to mapOf("data" to listOf(mapOf("id" to songId)))),
            "meta" to mapOf(
                "offsetInSeconds" to alignment.frame * FRAME_MS / 1000.0,
                "frequencySkew" to alignment.frequencySkew,
            ),
        )
        val song = mapOf(
            "id" to songId,
            "attributes" to mapOf(
                "name" to track.title, "artistName" to track.artist, "url" to track.url,
                "artwork" to track.artwork, "genreNames" to track.genres, "isrc" to track.isrc,
            ),
        )
        return mapOf(
            "results" to mapOf("matches" to listOf(mapOf("id" to track.id))),
            "resources" to mapOf("shazamSongs" to mapOf(track.id to shazamSong), "songs" to mapOf(songId to song)),
        )
    }

    private fun results(matches: List<Any>? = null, retry: Map<String, Long>? = null) =
        mapOf("results" to mapOf("matches" to matches, "retry" to retry))

    private fun exception(code: String) = mapOf("results" to mapOf("exceptions" to listOf(mapOf("code" to code))))

    companion object {
        private const val FRAME_MS = 100L
        private const val MIN_FRAMES = 10
        private const val MIN_SCORE = 0.5
        private const val INTERMISSION_MS = 2_000L
        private const val STEP_MS = 3_000L
        private const val MAX_MS = 12_000L

        fun signatureOf(pcm: ByteArray, sampleRate: Int): ByteArray =
            SigX(SigType.PROGRESSIVE, SampleRate.fromInt(sampleRate), SigOptions.NORMAL)
                .apply { flow(pcm, pcm.size / 2) }
                .getSignature()

        private fun features(signature: ByteArray): List<Int> = signature.drop(SigX.MAGIC.size).map { it.toInt() }
    }
}

fun main(args: Array<String>) {
    val server = StandInRecognitionServer(args[0].toInt(), args[1], File(args.getOrElse(2) { "stubs/catalog.json" }))
    server.start()
    println("Stand-in recognition service on http://127.0.0.1:${server.port}/")
}
