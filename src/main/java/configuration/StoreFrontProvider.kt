/*
 * Derives a storefront from the device locale's country code.
 */
package configuration

data class StoreFront(val id: String)

/**
 * The storefront of the device's locale, or [defaultStoreFront] when the locale has no country.
 */
class StoreFrontProvider(
    private val deviceConfiguration: DeviceConfiguration,
    private val defaultStoreFront: StoreFront,
) {
    /**
     * Locale.US gives "US", lowercased to "us". A language-only locale such as Locale.ENGLISH has
     * an empty country and falls back to the default. Kotlin's lowercase() uses the root locale,
     * so the result does not depend on the default locale.
     */
    fun storeFront(): StoreFront =
        deviceConfiguration.locale.country.lowercase()
            .takeIf { it.isNotEmpty() }
            ?.let(::StoreFront)
            ?: defaultStoreFront
}
