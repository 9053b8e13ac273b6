/*
 * An IllegalArgumentException subtype for catalogs that the library cannot use.
 */
package errors

class UnsupportedCatalogException(message: String) : IllegalArgumentException(message)
