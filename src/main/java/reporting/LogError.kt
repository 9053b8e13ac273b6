/*
 * Logs a throwable with its stack trace at error level, only while logging is enabled.
 */
package reporting

import android.util.Log
import logging.LogConfig

fun Throwable.logError() {
    if (LogConfig.enabled) {
        Log.e("ShazamKit", "Error", this)
    }
}
