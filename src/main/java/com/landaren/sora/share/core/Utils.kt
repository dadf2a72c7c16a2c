/*
 * Helpers for the share module: reading application meta-data, and turning an image reference into
 * a local file path.
 */
package com.landaren.sora.share.core

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.landaRen.support.utils.LogUtils
import java.io.File
import java.net.URL

object Utils {
    /**
     * Returns null when the key is absent, and converts any other value with toString.
     */
    fun getMetaDataString(context: Context, key: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()

    /**
     * Blocking: a local file's path as it is, or an http(s) image downloaded into the app's external
     * files dir; null when neither is there.
     */
    fun getImageFilePath(activity: Activity, image: ImageEntity): String? {
        val path = image.path ?: return null
        // A local path is returned only when it names an existing regular file.
        if (!path.startsWith("http://") && !path.startsWith("https://")) return path.takeIf { File(it).isFile }
        return try {
            // The file is named after the URL's last path segment, or "image" when there is none.
            // It is written to the external files dir, or to the cache dir when that dir is
            // unavailable, and an existing file with the same name is overwritten.
            val file = File(activity.getExternalFilesDir(null) ?: activity.cacheDir, Uri.parse(path).lastPathSegment ?: "image")
            URL(path).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            LogUtils.d("share: fetching $path failed", e)
            null
        }
    }
}
