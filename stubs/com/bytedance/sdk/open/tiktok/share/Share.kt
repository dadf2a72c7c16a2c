// Stand-in for the TikTok open SDK's share request (com.bytedance.sdk.open.tiktok.share.Share), as TikTokPlatform uses it.
package com.bytedance.sdk.open.tiktok.share

import com.bytedance.sdk.open.tiktok.base.MediaContent

class Share {
    class Request {
        var mHashTagList = ArrayList<String>()
        var mMediaContent: MediaContent? = null
        var mShareFormat = Format.DEFAULT
        var callerLocalEntry: String? = null
    }

    enum class Format { DEFAULT }
}
