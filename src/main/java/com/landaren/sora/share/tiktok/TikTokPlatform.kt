/*
 * Shares images through the TikTok open SDK. init reads a client key from manifest meta-data and
 * initialises the SDK factory. share checks that init succeeded and that the app is installed,
 * resolves one image (type "2") or a list of images (type "5") to file paths through a task, and
 * passes the result to shareImages, which builds and sends the request. Outcomes are reported
 * through ShareManager: failures with a code and message, not installed, unsupported type, and a
 * start notice after sending.
 */
package com.landaren.sora.share.tiktok

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig
import com.bytedance.sdk.open.tiktok.base.ImageObject
import com.bytedance.sdk.open.tiktok.base.MediaContent
import com.bytedance.sdk.open.tiktok.share.Share
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.ImageEntity
import com.landaren.sora.share.core.MultiImagesTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.Utils
import java.io.File

class TikTokPlatform : Platform {

    /**
     * Stays false when init finds no client key, and share then reports failure -3 instead of
     * calling the SDK.
     */
    var hasInit = false

    override fun init(context: Context) {
        val clientKey = Utils.getMetaDataString(context, "TikTokClientKey")

        // A null or empty key returns early without touching the SDK factory.
        if (clientKey.isNullOrEmpty()) {
            Log.w("TikTokPlatform", "Please check manifest! Make sure you set the TikTokPlatform clientKey!")
            return
        }

        hasInit = true
        val config = TikTokOpenConfig(clientKey)
        TikTokOpenApiFactory.init(config)
    }

    override fun share(
        activity: Activity,
        shareType: String,
        data: ShareData
    ) {

        if (!hasInit) {
            ShareManager.dispatchShareFailure(-3, "call init first")
            return
        }

        val api = TikTokOpenApiFactory.create(activity)
        // When the app is not installed, dispatchUninstalled is sent and no file is fetched.
        val isInstall = api.isAppInstalled
        if (!isInstall) {
            ShareManager.dispatchUninstalled()
            return
        }

        when (shareType) {
            "2" -> {
                val imagePath = data.img

                // A missing image path fails right away with -2, before any task is created.
                if (imagePath == null) {
                    ShareManager.dispatchShareFailure(-2, "image is null")
                    return
                }


                // useFilePath is true, so the callback receives a file path string; the two
                // package names are handed to the task with it.
                val task = FetchFileTask(
                    activity,
                    arrayListOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill"),
                    useFilePath = true
                ) {
                    imageUri ->
                    if (imageUri.isNullOrEmpty()) {
                        ShareManager.dispatchShareFailure(-2, "get image uri failed")
                        return@FetchFileTask
                    }
                    // Before Android 7 the file is copied into the app's external files dir before sharing
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        val file = File(imageUri)
                        val destFile = File(activity.getExternalFilesDir(null), file.name)
                        // The copy is skipped when the file already sits in the external files
                        // dir; otherwise copyTo with overwrite true replaces any file there with
                        // the same name. For example, a/b/pic.png becomes
                        // <externalFilesDir>/pic.png.
                        if (destFile.absolutePath != file.absolutePath) {
                            file.copyTo(destFile, true)
                        }
                        shareImages(listOf(destFile.absolutePath), activity, data.content)
                    } else {
                        shareImages(listOf(imageUri), activity, data.content)
                    }
                }
                task.execute(imagePath)
            }

            "5" -> {
                val imagePaths = data.images

                if (imagePaths == null) {
                    ShareManager.dispatchShareFailure(-2, "image is null")
                    return
                }

                // The first lambda turns each ImageEntity into a file path with
                // Utils.getImageFilePath; the second lambda receives the resulting list.
                val task = MultiImagesTask({ image: ImageEntity ->
                    Utils.getImageFilePath(activity, image)
                }, {
                    imageUris ->
                    if (imageUris.isNullOrEmpty()) {
                        ShareManager.dispatchShareFailure(-2, "get image uri failed")
                        return@MultiImagesTask
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        val destImageUris = ArrayList<String>()
                        // Null entries are dropped, so the request may carry fewer images than
                        // were asked for.
                        imageUris.filterNotNull().forEach {
                            val file = File(it)
                            val destFile = File(activity.getExternalFilesDir(null), file.name)
                            if (destFile.absolutePath != file.absolutePath) {
                                file.copyTo(destFile, true)
                            }
                            // The destination path is recorded even when no copy was needed, so
                            // list order follows the input order.
                            destImageUris.add(destFile.absolutePath)
                        }
                        shareImages(destImageUris, activity, data.content)
                    } else {
                        shareImages(imageUris.filterNotNull(), activity, data.content)
                    }
                })

                task.execute(imagePaths)
            }

            else -> {
                ShareManager.dispatchUnSupport(shareType, "tiktok don't support this shareType!")
            }
        }
    }

    /**
     * tags is split on "|" into hashtags; for example "a|b" gives ["a", "b"], and an empty string
     * gives one empty hashtag.
     */
    fun shareImages(imageUris: List<String>, activity: Activity, tags: String) {
        val openApi = TikTokOpenApiFactory.create(activity)

        val imageList = arrayListOf<String>()
        imageList.addAll(imageUris)

        val imageObj = ImageObject()
        imageObj.mImagePaths = imageList

        val mediaContent = MediaContent()
        mediaContent.mMediaObject = imageObj

        val req = Share.Request()
        req.mHashTagList = arrayListOf()
        req.mHashTagList.addAll(tags.split("|"))
        req.mMediaContent = mediaContent
        req.mShareFormat = Share.Format.DEFAULT
        // Names the activity class that the SDK returns the share result to.
        req.callerLocalEntry = "com.landaren.sora.share.tiktok.TikTokCallActivity"
        openApi.share(req)

        // Sent after openApi.share returns, so it marks the request as handed over, not the final
        // share result.
        ShareManager.dispatchShareStart()
    }

    override fun identity(): String {
        return "23"
    }

}
