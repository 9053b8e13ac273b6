/*
 * Implements the catalog's two recognition windows as constants and keeps the token provider and
 * locale it is given.
 */
package api

import recognition.Catalog
import java.util.Locale

/**
 * The remote catalog: the first request waits for 3 seconds of audio, a signature is at most 12
 * seconds long.
 */
class CatalogImpl(
    val developerTokenProvider: DeveloperTokenProvider,
    val locale: Locale,
) : Catalog {
    override fun initialRecordingMs(): Long = 3_000L

    override fun maxRecordingMs(): Long = 12_000L
}
