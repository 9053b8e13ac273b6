/*
 * Copies everything from an input stream to an output stream through one buffer of the requested
 * size and returns the total number of bytes copied.
 */
package fileio

import java.io.InputStream
import java.io.OutputStream

inline fun InputStream.copyTo(out: OutputStream, bufferSize: Int): Long {
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    var bytesCopied = 0L
    // read returns -1 at end of stream, which ends the loop; any count of zero or more is written
    // and added to the total.
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}
