/*
 * Models the service's JSON: a request that carries one signature URI, and a response split into
 * results and resources. Results list matched ids together with retry hints and exception codes.
 * Resources hold id-keyed maps of songs, catalog songs and music videos, and relationships refer
 * to other resources by id, so a mapper has to join them by id.
 */
package com.shazam.shazamkit.internal.catalog.shazam.server.model

// The JSON bodies of the recognition service, read and written by Gson. Every field may be absent.

data class Signature(val uri: String?)

data class RequestBody(val signature: Signature?)

data class ResponseBody(val results: Results?, val resources: Resources?)

data class Results(val matches: List<Match>?, val retry: Retry?, val exceptions: List<Exceptions>?)

/**
 * The mapping test expects a match with no id, or one whose song has no name, to produce no track.
 */
data class Match(val id: String?)

/**
 * In the mapping test, a retry of 6000 ms passes through as retryMs 6000, and a 3000 ms
 * intermission becomes status 3, counted in seconds.
 */
data class Retry(val retryInMilliseconds: Long?, val recordingIntermissionInMilliseconds: Long?)

data class Exceptions(val code: String?)

data class Resources(
    val shazamSongs: ShazamSongs?,
    val songs: ResourcesSongs?,
    val musicVideos: ResourcesMusicVideos?,
)

/** The related resources of one kind, by id. */
data class Relationship(val data: List<ResourceId>?)

data class ResourceId(val id: String?)

/**
 * Built by its adapter from a JSON object keyed by id, not read from a property of this name.
 */
data class ShazamSongs(val shazamSongs: Map<String, ShazamSong>?)

data class ShazamSong(
    val attributes: ShazamSongAttributes?,
    val relationships: ShazamSongRelationships?,
    val meta: ShazamSongMeta?,
)

data class ShazamSongAttributes(val name: String?, val artistName: String?, val shazamUrl: String?)

data class ShazamSongRelationships(val songs: Relationship?)

/**
 * In the mapping test, offsetInSeconds 1.5 comes out unchanged as the match item's offset.
 */
data class ShazamSongMeta(val offsetInSeconds: Double?, val speedSkew: Float?, val frequencySkew: Float?)

data class ResourcesSongs(val songs: Map<String, Song>?)

data class Song(val id: String?, val attributes: SongAttributes?, val relationships: SongRelationships?)

data class SongAttributes(
    val name: String?,
    val artistName: String?,
    val url: String?,
    val artwork: Artwork?,
    val genreNames: List<String>?,
    val contentRating: String?,
    val isrc: String?,
)

data class SongRelationships(val musicVideos: Relationship?)

/**
 * The mapping test expects the url's {w}, {h} and {f} placeholders to be filled, and no artwork
 * URL when the width is missing.
 */
data class Artwork(val url: String?, val width: Int?, val height: Int?)

data class ResourcesMusicVideos(val resourcesMusicVideos: Map<String, MusicVideo>?)

data class MusicVideo(val attributes: MusicVideoAttributes?)

data class MusicVideoAttributes(val url: String?)
