/*
 * Records one throwable as suppressed by another by calling Throwable's addSuppressed, looked up
 * once by reflection, and supplies a default suppression strategy; both members are open to
 * override.
 */
package app.throwable

import strategy.DefaultSuppressionStrategy
import strategy.SuppressionStrategy
import java.lang.reflect.Method

open class ThrowableSuppressor {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When no addSuppressed method taking a single Throwable is found, the null check skips
        // the call and nothing is recorded.
        SuppressionMethodCache.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun newStrategy(): SuppressionStrategy {
        return DefaultSuppressionStrategy()
    }

    // Throwable's suppression methods, looked up by reflection
    private object SuppressionMethodCache {
        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "getSuppressed"
        }
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }
    }
}
