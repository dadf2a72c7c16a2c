/*
 * Hashes text to a lowercase hex MD5 string.
 */
package com.landaRen.support.utils

import java.security.MessageDigest

/**
 * Each digest byte is formatted with %02x, which keeps leading zeros, so the result is always 32
 * characters.
 */
object MD5Utils {
    /** The lowercase hex MD5 of the text's UTF-8 bytes. */
    @JvmStatic
    fun toMD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
