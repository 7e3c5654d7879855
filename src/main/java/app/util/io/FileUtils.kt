/*
 * Splits at the last dot: "a.tar.gz" gives "gz" and "a.tar"; with no dot, extension is empty.
 */
package app.util.io

import java.io.File

val File.fileExtension: String
    get() = name.substringAfterLast('.', "")

val File.fileNameWithoutExtension: String
    get() = this.name.substringBeforeLast(".")
