package matching

/**
 * The service's answer to one request: the matches, the window to retry with (ms), and [status],
 * the seconds to pause recognition for (0 when it need not pause).
 */
data class MatchResponse(val tracks: List<MatchItem>, val retryMs: Long?, val status: Int)
