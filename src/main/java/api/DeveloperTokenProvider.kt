/*
 * Wraps the token string so that providers return a typed value instead of a bare string.
 */
package api

data class DeveloperToken(val token: String)

/**
 * Implemented by the caller to hand the library a developer token for each request.
 */
interface DeveloperTokenProvider {
    fun developerToken(): DeveloperToken
}
