/*
 * Builds a MatchResponse from a server ResponseBody by joining each match with its song resources
 * by id and turning it into a MatchItem that carries the given signature. Track fields prefer the
 * linked song's attributes and fall back to the match's own metadata, and artwork URLs come from
 * the injected mapper. Retry timing is copied from the results' retry block.
 */
package app.catalog.mapping

import com.shazam.shazamkit.internal.catalog.shazam.server.model.Artwork
import com.shazam.shazamkit.internal.catalog.shazam.server.model.Match
import com.shazam.shazamkit.internal.catalog.shazam.server.model.Resources
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import api.Signature
import matching.MatchItem
import matching.MatchResponse
import recognition.Track
import java.net.URL

internal class ResponseMapper(
    private val mapArtworkToURL: (Artwork) -> URL?
): (Signature, ResponseBody) -> MatchResponse {

    private fun buildMatch(
        match: Match,
        resources: Resources?,
        signature: Signature
    ): MatchItem? {
        val matchId = match.id ?: return null
        // The match id keys the shazamSongs map, so a match with no entry there still yields a
        // track built from its id alone.
        val shazamSong = resources?.shazamSongs?.shazamSongs?.get(matchId)

        // Takes the first related song id that actually resolves in the songs map, skipping
        // dangling references.
        val songRid = shazamSong?.relationships?.songs?.data.orEmpty()
            .mapNotNull { resources?.songs?.songs?.get(it.id) }
            .firstOrNull()
        val videoRid = songRid?.relationships?.musicVideos?.data.orEmpty()
            .mapNotNull { resources?.musicVideos?.resourcesMusicVideos?.get(it.id) }
            .firstOrNull()

        val song = songRid?.attributes
        val meta = shazamSong?.attributes

        val track = Track.create(
            matchId,
            song?.name ?: meta?.name,
            song?.artistName ?: meta?.artistName,
            song?.artistName ?: meta?.artistName,
            meta?.shazamUrl?.let(::URL),
            songRid?.attributes?.url?.let(::URL),
            songRid?.id,
            song?.artwork?.let(mapArtworkToURL),
            videoRid?.attributes?.url?.let(::URL),
            song?.genreNames ?: emptyList(),
            song?.let { it.contentRating == "explicit" },
            song?.isrc
        )

        return MatchItem(
            offset = shazamSong?.meta?.offsetInSeconds,
            speedSkew = shazamSong?.meta?.speedSkew,
            frequencySkew = shazamSong?.meta?.frequencySkew,
            signature = signature,
            track = track
        )
    }

    override fun invoke(signature: Signature, responseBody: ResponseBody): MatchResponse {
        // Matches without an id are dropped by buildMatch, and the rest must pass isDisplayable.
        val matches = responseBody
            .results
            ?.matches
            .orEmpty()
            .mapNotNull { buildMatch(it, responseBody.resources, signature) }
            .filter { it.isDisplayable() }
        return MatchResponse(
            tracks = matches,
            retryMs = responseBody.results?.retry?.retryInMilliseconds,
            status =
                ((responseBody.results?.retry?.recordingIntermissionInMilliseconds ?: 0L) / 1000).toInt()
        )
    }

    /**
     * A track needs both a non-blank title and subtitle to be returned to callers.
     */
    private fun MatchItem.isDisplayable() =
        !track.title.isNullOrBlank() && !track.subtitle.isNullOrBlank()
}
