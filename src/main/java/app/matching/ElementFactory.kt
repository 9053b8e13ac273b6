/*
 * Makes one element each call; RingBuffer calls it once per slot when it is built.
 */
package app.matching

interface ElementFactory<T> {
    fun create(): T
}
