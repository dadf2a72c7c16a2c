/*
 * bindState may be null; enterGame receives the game's entry data as GameData.
 */
package com.torvinor.forMDKOS.module.abstraction

import com.torvinor.module.platform.data.GameData

/** What the platform knows of the account and the game. */
interface IInfoModule {
    val bindState: String?
    fun enterGame(gameData: GameData)
}
