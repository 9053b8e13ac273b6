/*
 * Exception for a file that cannot be accessed; the second file and the reason are optional.
 */
package fileio

import java.io.File

class FileAccessException(
    file: File,
    otherFile: File? = null,
    reason: String? = null
) : FileException(file, otherFile, reason)
