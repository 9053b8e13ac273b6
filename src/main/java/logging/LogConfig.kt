/*
 * A process-wide switch that the info and error log helpers read. It is off by default.
 */
package logging

/**
 * Debug logging goes to android.util.Log only while [enabled] is set.
 */
object LogConfig {
    @Volatile
    var enabled: Boolean = false
}
