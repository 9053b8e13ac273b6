/*
 * A clock interface; the system implementation reads System.currentTimeMillis.
 */
package time

interface TimeProvider {
    fun currentTimeMillis(): Long
}

object SystemTimeProvider : TimeProvider {
    override fun currentTimeMillis(): Long = System.currentTimeMillis()
}
