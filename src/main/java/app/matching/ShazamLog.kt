/*
 * Logs at info level and builds the message only while LogConfig is enabled.
 */
package app.matching

import android.util.Log
import logging.LogConfig

object ShazamLog {
    fun i(message: () -> String) {
        if (LogConfig.enabled) {
            Log.i("ShazamKit", message())
        }
    }
}
