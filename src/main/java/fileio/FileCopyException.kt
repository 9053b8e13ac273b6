/*
 * Exception for a failed copy from file to otherFile; the caller must pass both arguments, though
 * either may be null.
 */
package fileio

import java.io.File

class FileCopyException(
    file: File,
    otherFile: File?,
    reason: String?
) : FileException(file, otherFile, reason)
