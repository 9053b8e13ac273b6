/*
 * Carries success or failure as a value. Each case fixes its other side to Nothing, so a
 * Failure<F> or a Success<S> fits any Outcome<F, S>.
 */
package api

/**
 * Either a [Failure] holding what went wrong or a [Success] holding the value.
 */
sealed class Outcome<out F, out S> {
    data class Failure<out F>(val failure: F) : Outcome<F, Nothing>()
    data class Success<out S>(val value: S) : Outcome<Nothing, S>()
}
