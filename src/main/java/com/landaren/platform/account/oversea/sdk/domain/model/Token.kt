/*
 * Pairs a token string with a fixed numeric type: 1 for SToken, 2 for LToken and 4 for CToken.
 * isValid only checks that the string is non-empty.
 */
package com.landaren.platform.account.oversea.sdk.domain.model

import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.TokenEntity
import java.io.Serializable

/**
 * Token abstract
 */
sealed class Token(
    val tokenType: Int,
    val tokenStr: String
) : Serializable {
    /**
     * Computed once at construction from the prefix, so "v2_abc" gives true and "abc" gives false.
     */
    val isV2 = tokenStr.startsWith("v2_")
    fun isValid(): Boolean {
        return tokenStr.isNotEmpty()
    }

    internal fun asTokenEntity(): TokenEntity {
        return TokenEntity(tokenType, tokenStr)
    }

    class SToken(tokenStr: String) : Token(1, tokenStr)
    class LToken(tokenStr: String) : Token(2, tokenStr)
    class CToken(tokenStr: String) : Token(4, tokenStr)
}
