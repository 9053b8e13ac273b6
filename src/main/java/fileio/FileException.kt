/*
 * Base IOException for file errors; it builds its message with describe, so subclasses only pass
 * file, otherFile and reason.
 */
package fileio

import java.io.File
import java.io.IOException

@Suppress("unused", "CanBeParameter")
open class FileException constructor(
    private val file: File,
    private val otherFile: File?,
    private val reason: String?
) : IOException(describe(file, otherFile, reason))
