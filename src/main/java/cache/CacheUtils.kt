/*
 * Sums, and can empty, the files under the app's internal cache and, when present, its external
 * cache. The size is reported with one decimal in KB, MB or GB.
 */
package cache

import android.content.Context
import java.io.File
import java.util.Locale

object CacheUtils {
    fun getCacheSize(context: Context): String {
        // For example, 1,572,864 bytes gives 1536 KB, which is not below 1024, so the result is
        // 1.5MB.
        val kb = cacheDirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } } / 1024.0
        return when {
            kb < 1024 -> String.format(Locale.US, "%.1fKB", kb)
            kb < 1024 * 1024 -> String.format(Locale.US, "%.1fMB", kb / 1024)
            else -> String.format(Locale.US, "%.1fGB", kb / 1024 / 1024)
        }
    }

    fun clearCache(context: Context) {
        // Deletes each directory's contents but not the directories themselves.
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)
}
