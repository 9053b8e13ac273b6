/*
 * Indexed by a value from 0 to 15, gives that value's lowercase hex digit.
 */
package hex

val HEX_DIGIT_CHARS: CharArray = "0123456789abcdef".toCharArray()
