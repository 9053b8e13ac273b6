package device

/**
 * The device the library runs on.
 */
object AndroidDeviceInfo
