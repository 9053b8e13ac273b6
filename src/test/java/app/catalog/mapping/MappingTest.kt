/*
 * Checks the mapping from a service response to a MatchResponse, and from artwork to a URL,
 * calling ResponseMapper and ArtworkUrlMapper as plain functions.
 */
package app.catalog.mapping

import api.Signature
import com.shazam.shazamkit.internal.catalog.shazam.server.model.Artwork
import com.shazam.shazamkit.internal.catalog.shazam.server.model.Match
import com.shazam.shazamkit.internal.catalog.shazam.server.model.Resources
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import com.shazam.shazamkit.internal.catalog.shazam.server.model.Results
import com.shazam.shazamkit.internal.catalog.shazam.server.model.Retry
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ShazamSong
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ShazamSongAttributes
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ShazamSongMeta
import com.shazam.shazamkit.internal.catalog.shazam.server.model.ShazamSongs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import time.SignatureTimeSource
import time.SystemTimeProvider
import java.net.URL

class MappingTest {
    @Test
    fun `matches without an id or a title are dropped`() {
        // Every song gets the same artist and a 1.5 s offset, so the two differ only in their
        // name.
        fun song(name: String?) = ShazamSong(ShazamSongAttributes(name, "Artist", null), null, ShazamSongMeta(1.5, null, null))
        // Of the three matches, one has no id and one points at a song with no name, so only the
        // match with id 1 should survive.
        val body = ResponseBody(
            Results(listOf(Match(null), Match("1"), Match("2")), Retry(6_000, 3_000), null),
            Resources(ShazamSongs(mapOf("1" to song("Title"), "2" to song(null))), null, null),
        )
        // ResponseMapper is built with the artwork mapper and then invoked with a signature and
        // the body.
        val response = ResponseMapper(ArtworkUrlMapper)(Signature(byteArrayOf(1), 3_000, SignatureTimeSource(SystemTimeProvider, 1)), body)
        assertEquals(listOf("Title"), response.tracks.map { it.track.title })
        assertEquals(1.5, response.tracks.single().offset)
        assertEquals(6_000L, response.retryMs)
        // The 3000 ms intermission comes back as 3, because status is counted in whole seconds.
        assertEquals(3, response.status)
    }

    @Test
    fun `artwork placeholders are filled with the height capped at 800`() {
        // 3000x2000 is capped to a height of 800, with the width scaled to keep the ratio: 3000 *
        // 800 / 2000 = 1200. {f} becomes jpg.
        assertEquals(URL("https://a.example/1200x800bb.jpg"), ArtworkUrlMapper(Artwork("https://a.example/{w}x{h}bb.{f}", 3000, 2000)))
        // Within the cap the size is kept as it is, and a literal extension stays in place.
        assertEquals(URL("https://a.example/300x200.png"), ArtworkUrlMapper(Artwork("https://a.example/{w}x{h}.png", 300, 200)))
        // A missing width, or the blank URL below, gives a null URL rather than an exception.
        assertNull(ArtworkUrlMapper(Artwork("https://a.example/{w}x{h}.jpg", null, 200)))
        assertNull(ArtworkUrlMapper(Artwork(" ", 1, 1)))
    }
}
