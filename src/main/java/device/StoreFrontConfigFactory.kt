/*
 * Supplies the fixed fallback storefront that StoreFrontProvider uses.
 */
package device

import configuration.StoreFront

object StoreFrontConfigFactory {
    /**
     * The storefront used when the locale names no country.
     */
    fun create(): StoreFront = StoreFront("us")
}
