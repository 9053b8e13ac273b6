/*
 * Holds a recognized track's metadata; every field except id and genres may be null. The secondary
 * constructor copies every field from an item's track, time ranges included, and passes the same
 * genre and time-range lists rather than copies. create builds a Track with the same fields minus
 * timeRanges, which is left as the default empty list. Nothing here checks the URLs or the id.
 */
package recognition

import java.net.URL

/**
 * A recognized track; [timeRanges], in seconds, are the parts of the track it is shown for.
 */
class Track(
    val id: String,
    val title: String?,
    val subtitle: String?,
    val artist: String?,
    val webUrl: URL?,
    val songUrl: URL?,
    val songId: String?,
    val artworkUrl: URL?,
    val videoUrl: URL?,
    val genres: List<String>,
    val explicitContent: Boolean?,
    val isrc: String?,
    val timeRanges: List<TimeRange> = emptyList(),
) {
    /**
     * A copy of the track of a matched item.
     */
    constructor(item: MatchedMediaItem) : this(
        item.track.id, item.track.title, item.track.subtitle, item.track.artist, item.track.webUrl,
        item.track.songUrl, item.track.songId, item.track.artworkUrl, item.track.videoUrl,
        item.track.genres, item.track.explicitContent, item.track.isrc, item.track.timeRanges,
    )

    companion object {
        // Takes every field except timeRanges, so tracks built here always have an empty list.
        fun create(
            id: String,
            title: String?,
            subtitle: String?,
            artist: String?,
            webUrl: URL?,
            songUrl: URL?,
            songId: String?,
            artworkUrl: URL?,
            videoUrl: URL?,
            genres: List<String>,
            explicitContent: Boolean?,
            isrc: String?,
        ) = Track(id, title, subtitle, artist, webUrl, songUrl, songId, artworkUrl, videoUrl, genres, explicitContent, isrc)
    }
}
