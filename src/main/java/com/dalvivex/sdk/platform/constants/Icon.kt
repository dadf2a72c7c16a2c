/*
 * Resolves icon asset paths; every path comes back unchanged.
 */
package com.dalvivex.sdk.platform.constants

object Icon {
    /** The asset path of an image; this build has one theme. */
    fun getIconPath(path: String) = path
}
