/*
 * A single hook, prepare, that a catalog runs before any session uses it.
 */
package catalog

/**
 * A catalog that needs preparing before a session uses it.
 */
interface PreparableCatalog {
    fun prepare()
}
