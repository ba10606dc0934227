/*
 * Copies the geoip and geosite assets into an xray folder under app storage and returns that
 * folder. A marker file stores the package's last update time. When the marker matches, files are
 * kept unless missing or empty; otherwise every file is recopied. Each copy is written to a temp
 * file in the same folder before it replaces the target.
 */
package app.xray

import android.content.Context
import android.util.Log
import java.io.File

internal object GeodataAssets {
    private val geodataFiles = listOf("geoip.dat", "geosite.dat")

    /**
     * Locked on the object, so concurrent callers cannot copy over each other's files.
     */
    @Synchronized
    fun syncGeodata(context: Context): File {
        val assetsDir = File(context.filesDir, "xray")
        if (!assetsDir.isDirectory && !assetsDir.mkdirs()) {
            throw IllegalStateException("Unable to create GeoData directory")
        }

        val updateVersion = context.packageManager
            .getPackageInfo(context.packageName, 0)
            .lastUpdateTime
            .toString()
        val marker = File(assetsDir, "geodata-update-marker")
        // A missing or unreadable marker reads as null, so a fresh install always recopies both
        // files.
        val cachedVersion = runCatching {
            marker.takeIf(File::isFile)?.readText()
        }.getOrNull()
        val canUseExistingAssets = cachedVersion == updateVersion

        geodataFiles.forEach { fileName ->
            val destination = File(assetsDir, fileName)
            if (!canUseExistingAssets || !destination.isFile || destination.length() == 0L) {
                copyAsset(context, fileName, destination)
            }
        }

        // The marker is written only after both copies finish, because copyAsset throws on
        // failure; a failed copy is retried on the next call.
        if (!canUseExistingAssets) {
            marker.writeText(updateVersion)
        }
        return assetsDir
    }

    private fun copyAsset(context: Context, assetName: String, destination: File) {
        val temporaryFile = File.createTempFile("${destination.name}.", ".tmp", destination.parentFile)
        try {
            context.assets.open(assetName).use { input ->
                temporaryFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            // A zero-length temp file throws here, so an empty asset never replaces a good
            // destination.
            check(temporaryFile.length() > 0L) {
                "GeoData asset copy produced an empty file: $assetName"
            }
            // When the rename fails, the bytes are copied over the destination instead.
            if (!temporaryFile.renameTo(destination)) {
                temporaryFile.copyTo(destination, overwrite = true)
            }
            check(destination.isFile && destination.length() > 0L) {
                "GeoData asset is unavailable: $assetName"
            }
            Log.i("GeodataAssets", "Synchronized $assetName size=${destination.length()}")
        } finally {
            // Removes the temp file after a failure or after the copy fallback; a successful
            // rename leaves nothing to delete.
            temporaryFile.takeIf(File::exists)?.delete()
        }
    }
}
