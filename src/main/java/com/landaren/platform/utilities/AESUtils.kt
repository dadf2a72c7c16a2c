/*
 * Holds a single decrypt step for text returned by the companion app, and derives the key afresh
 * on every call.
 */
package com.landaren.platform.utilities

import com.torvinor.module.passport.platform.os.PassportPlatformOSHandler
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The companion app's encrypted answers: URL-safe Base64 of a 12-byte IV and the AES-GCM ciphertext, under the
 * SHA-256 of the authorize key the game gave the app.
 */
object AESUtils {
    /** The plain text, or "" when it cannot be decrypted. */
    fun decrypt(text: String): String = try {
        // Hashing gives a 32-byte key, so AES-256 is used whatever the length of the authorize
        // key.
        val key = MessageDigest.getInstance("SHA-256").digest((PassportPlatformOSHandler.getHoyolabAuthorizeKey() ?: "").toByteArray())
        val bytes = Base64.getUrlDecoder().decode(text)
        Cipher.getInstance("AES/GCM/NoPadding")
            .apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, bytes, 0, 12)) }
            .doFinal(bytes, 12, bytes.size - 12).decodeToString()
    } catch (e: Exception) {
        ""
    }
}
