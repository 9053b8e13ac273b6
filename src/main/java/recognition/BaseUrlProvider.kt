/*
 * Hides where the service's base URL comes from. The default reads a system property, which the
 * example's -D flag and the session test both set.
 */
package recognition

abstract class BaseUrlProvider {
    abstract fun baseUrl(): String
}

/**
 * Reads the recognition service's base URL from the system property [PROPERTY].
 */
class ShazamBaseUrlProvider : BaseUrlProvider() {
    /**
     * requireNotNull throws IllegalArgumentException with this message when the property is unset.
     * Retrofit also requires a base URL that ends in a slash.
     */
    override fun baseUrl(): String =
        requireNotNull(System.getProperty(PROPERTY)) { "Set the system property $PROPERTY" }

    companion object {
        const val PROPERTY = "recognition.baseUrl"
    }
}
