package archive

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Zips files into one archive.
 */
object ZipUtils {

    /** Writes each file of [files] (paths) as an entry named after the file into [zipPath]; a name given twice is written once. */
    fun zipFiles(files: List<String>, zipPath: String) {
        ZipOutputStream(File(zipPath).outputStream().buffered()).use { zip ->
            for (path in files.distinctBy { File(it).name }) {
                val file = File(path)
                zip.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
    }
}
