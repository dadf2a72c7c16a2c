/*
 * Runs one image lookup as an AsyncTask, where the first argument to execute is the image's path
 * or URL.
 */
package com.landaren.sora.share.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import java.io.File

/**
 * Fetches one image off the main thread (see [Utils.getImageFilePath]) and answers on the main thread
 * with its file path, or, without [useFilePath], with its URI readable by [packages]; null on failure.
 */
class FetchFileTask(
    private val activity: Activity,
    private val packages: ArrayList<String>,
    private val useFilePath: Boolean,
    private val callback: (String?) -> Unit
) : AsyncTask<String, Unit, String?>() {

    override fun doInBackground(vararg params: String?): String? {
        // Only the first parameter is used; a missing or unreadable image answers null.
        val path = Utils.getImageFilePath(activity, ImageEntity(params[0])) ?: return null
        if (useFilePath) return path
        val uri = Uri.fromFile(File(path))
        // Each listed package gets read access to the file URI before it is returned, so the
        // receiving app can open the file.
        packages.forEach { activity.grantUriPermission(it, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        return uri.toString()
    }

    override fun onPostExecute(result: String?) = callback(result)
}
