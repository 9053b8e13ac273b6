/*
 * Gson deserializers for the response's resource objects that are keyed by id. Each property's
 * value is deserialized as the value class through Gson's context and keyed by its property name.
 * The resulting map is then wrapped in the model's holder class.
 */
package com.shazam.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a JSON object keyed by resource id, e.g. {"1": {...}, "2": {...}}, into a map of [V].
 */
open class IdKeyedAdapter<V, R>(
    private val valueClass: Class<V>,
    private val wrap: (Map<String, V>) -> R,
) : JsonDeserializer<R> {
    /**
     * asJsonObject throws IllegalStateException when the element is not a JSON object. associate
     * keeps the entries in the JSON's order.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): R =
        wrap(json.asJsonObject.entrySet().associate { (id, value) -> id to context.deserialize<V>(value, valueClass) })
}

/**
 * Each subclass passes its holder's constructor reference as the wrap function, so it only has to
 * name the value and holder classes.
 */
class ShazamSongsAdapter : IdKeyedAdapter<ShazamSong, ShazamSongs>(ShazamSong::class.java, ::ShazamSongs)

class ResourcesSongsAdapter : IdKeyedAdapter<Song, ResourcesSongs>(Song::class.java, ::ResourcesSongs)

class ResourcesMusicVideosAdapter :
    IdKeyedAdapter<MusicVideo, ResourcesMusicVideos>(MusicVideo::class.java, ::ResourcesMusicVideos)
