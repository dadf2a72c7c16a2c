// Stand-in for the TikTok open SDK (com.bytedance.sdk.open.tiktok: TikTokOpenApiFactory, TikTokOpenConfig,
// the API object): written from TikTokPlatform's calls. It keeps each share request instead of opening TikTok.
package com.bytedance.sdk.open.tiktok

import android.app.Activity
import android.content.pm.PackageManager
import com.bytedance.sdk.open.tiktok.share.Share

class TikTokOpenConfig(val clientKey: String)

object TikTokOpenApiFactory {
    private var config: TikTokOpenConfig? = null

    /** Every request handed to [TikTokOpenApi.share], in order. */
    val requests = mutableListOf<Share.Request>()

    fun init(config: TikTokOpenConfig) {
        this.config = config
    }

    fun create(activity: Activity): TikTokOpenApi {
        checkNotNull(config) { "TikTokOpenApiFactory.init first" }
        return TikTokOpenApi(activity)
    }
}

class TikTokOpenApi(private val activity: Activity) {
    /** Whether the device has a TikTok app installed (the stand-in game installs one or not). */
    val isAppInstalled: Boolean
        get() = listOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill").any {
            try {
                activity.packageManager.getPackageInfo(it, 0) != null
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

    fun share(request: Share.Request): Boolean {
        if (!isAppInstalled || request.mMediaContent?.mMediaObject?.mImagePaths.isNullOrEmpty()) return false
        TikTokOpenApiFactory.requests.add(request)
        return true
    }
}
