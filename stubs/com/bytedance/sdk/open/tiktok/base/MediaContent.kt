// Stand-in for the TikTok open SDK's media classes (com.bytedance.sdk.open.tiktok.base), as TikTokPlatform uses them.
package com.bytedance.sdk.open.tiktok.base

class ImageObject {
    var mImagePaths = ArrayList<String>()
}

class MediaContent {
    var mMediaObject: ImageObject? = null
}
