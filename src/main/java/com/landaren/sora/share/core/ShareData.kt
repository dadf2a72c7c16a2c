package com.landaren.sora.share.core

/** What the game shares: one image, several images, and the text (TikTok reads it as "|"-separated hashtags). */
class ShareData(val img: String? = null, val images: List<ImageEntity?>? = null, val content: String = "")

/** One image of a multi-image share: a local file path or an http(s) URL. */
class ImageEntity(val path: String? = null)
