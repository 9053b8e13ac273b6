/*
 * Pairs the device with the locale from which the storefront is derived.
 */
package configuration

import device.AndroidDeviceInfo
import java.util.Locale

class DeviceConfiguration(val deviceInfo: AndroidDeviceInfo, val locale: Locale)
