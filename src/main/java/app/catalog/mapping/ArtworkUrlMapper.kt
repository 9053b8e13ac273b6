/*
 * Turns an artwork template URL into a concrete URL by filling {w} and {h} with the artwork's
 * size, with height capped at 800 and width scaled to match, and {f} with jpg. Artwork with a
 * blank URL, or with a placeholder whose dimension is missing, yields null instead of failing.
 */
package app.catalog.mapping

import com.shazam.shazamkit.internal.catalog.shazam.server.model.Artwork
import java.net.URL

internal object ArtworkUrlMapper : (Artwork) -> URL? {

    private fun String.replacePlaceholder(key: String, value: Int?): String =
        when {
            contains(key) -> {
                // Throws IllegalArgumentException if the key is present with no value, which
                // isUnresolved screens out beforehand.
                requireNotNull(value) { "String contained $key but no replacement was passed" }
                replace(key, value.toString())
            }
            else -> this
        }

    override fun invoke(artwork: Artwork): URL? =
        if (artwork.isUnresolved) {
            null
        } else {
            val maxHeight = 800

            val height = artwork.height?.coerceAtMost(maxHeight)
            // Width is scaled by the same factor as the capped height
            val scale = artwork.height?.let { it.coerceAtMost(maxHeight).toFloat() / it } ?: 1f
            // For height 1600 and width 1200 the scale is 0.5, giving {h}=800 and {w}=600; toInt
            // drops any fraction.
            val width = artwork.width?.times(scale)?.toInt()
            val url = requireNotNull(artwork.url)
                .replacePlaceholder("{w}", width)
                .replacePlaceholder("{h}", height)
                .replace("{f}", "jpg")
            URL(url)
        }

    private val Artwork.isUnresolved: Boolean
        get() {
            if (url.orEmpty().isBlank()) return true
            val url = requireNotNull(url)
            // && binds tighter than ||, so each placeholder is checked against its own dimension.
            return url.contains("{w}") && width == null ||
                url.contains("{h}") && height == null
        }
}
