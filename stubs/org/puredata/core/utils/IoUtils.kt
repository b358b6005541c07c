// Stand-in for libpd's IoUtils: unzips a zip stream (e.g. a raw resource holding Pd patches) into
// a folder and closes the stream.
package org.puredata.core.utils

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

object IoUtils {

    /** Returns the files of the zip under dir; existing files are rewritten only if overwrite. */
    @JvmStatic
    @Throws(IOException::class)
    fun extractZipResource(input: InputStream, dir: File, overwrite: Boolean): List<File> {
        val files = mutableListOf<File>()
        ZipInputStream(input).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val file = File(dir, entry.name)
                if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                    throw IOException("Zip entry outside the target folder: ${entry.name}")
                }
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    if (overwrite || !file.exists()) {
                        file.parentFile?.mkdirs()
                        file.outputStream().use { zip.copyTo(it) }
                    }
                    files.add(file)
                }
                entry = zip.nextEntry
            }
        }
        return files
    }
}
