/*
 * Builds file error messages as "file -> otherFile: reason", leaving out each part that is null;
 * for example file "a", no other file and reason "denied" give "a: denied".
 */
package fileio

import java.io.File

internal fun describe(file: File, otherFile: File?, reason: String?): String {
    val buffer = StringBuilder(file.toString())
    if (otherFile != null) {
        buffer.append(" -> $otherFile")
    }
    if (reason != null) {
        buffer.append(": $reason")
    }
    return buffer.toString()
}
