/*
 * Builds drawables from asset images: a nine-patch when the decoded bitmap carries a valid chunk,
 * otherwise a plain bitmap. It also builds a pressed/normal selector.
 */
package com.landaRen.support.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.NinePatch
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.graphics.drawable.StateListDrawable

object DrawableUtils {
    /** The image at an asset path (nine-patch when it carries the chunk); null when it is missing. */
    @JvmStatic
    fun createNinePatch(context: Context, path: String): Drawable? = try {
        // use closes the asset stream even when decoding throws.
        val bitmap = context.assets.open(path).use { BitmapFactory.decodeStream(it) }
        val chunk = bitmap?.ninePatchChunk
        when {
            bitmap == null -> null
            // A new empty Rect is passed as the padding.
            chunk != null && NinePatch.isNinePatchChunk(chunk) -> NinePatchDrawable(context.resources, bitmap, chunk, android.graphics.Rect(), null)
            else -> BitmapDrawable(context.resources, bitmap)
        }
    } catch (e: Exception) {
        // Any exception, including a missing asset, gives null instead of propagating.
        null
    }

    @JvmStatic
    fun newSelector(normal: Drawable?, pressed: Drawable?) = StateListDrawable().apply {
        // Pressed is added first because StateListDrawable picks the first matching state. The
        // empty state set matches everything, so if added first it would hide pressed. A null
        // argument leaves its state out.
        pressed?.let { addState(intArrayOf(android.R.attr.state_pressed), it) }
        normal?.let { addState(intArrayOf(), it) }
    }
}
