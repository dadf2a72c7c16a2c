/*
 * Maps a list of images to paths in the background, keeping their order and count. A null image or
 * a failed lookup leaves null in its place, and a null list answers null.
 */
package com.landaren.sora.share.core

import android.os.AsyncTask

/** Resolves each image with [getPath] off the main thread; answers on the main thread, one path (or null) an image. */
class MultiImagesTask(
    private val getPath: (ImageEntity) -> String?,
    private val callback: (List<String?>?) -> Unit
) : AsyncTask<List<ImageEntity?>, Unit, List<String?>?>() {

    override fun doInBackground(vararg params: List<ImageEntity?>?): List<String?>? = params[0]?.map { it?.let(getPath) }

    override fun onPostExecute(result: List<String?>?) = callback(result)
}
