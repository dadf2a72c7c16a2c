package com.torvinor.module.platform.data

/** The SDK's session: the combo login's user data, and the game's data. */
class SDKData private constructor() {
    @Volatile
    var userData: UserData? = null
    var gameData = GameData()

    class UserData(
        val comboId: String?, val openId: String?, val token: String?, val heartBeat: Boolean?, val guest: Boolean?,
        val isNewAccount: Boolean?, val accountType: String?, val channelToken: String?, val data: String?,
    )

    companion object {
        private val instance = SDKData()

        @JvmStatic
        fun getInstance() = instance
    }
}
