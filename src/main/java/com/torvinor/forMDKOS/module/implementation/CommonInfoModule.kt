/*
 * Answers the info contract from PassportLoginManager: bindState is read anew on every access and
 * nothing is cached here. enterGame only logs and keeps nothing of the GameData.
 */
package com.torvinor.forMDKOS.module.implementation

import com.dalvivex.sdk.platform.module.login.passport.PassportLoginManager
import com.torvinor.forMDKOS.module.abstraction.IInfoModule
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.GameData

/** The platform's account info: the bind state is the current account's e-mail, mobile and id card state. */
class CommonInfoModule : IInfoModule {
    override val bindState: String
        get() = PassportLoginManager.checkUserState()

    override fun enterGame(gameData: GameData) = ComboLog.i("platform: enter game")
}
