/*
 * Holds the enums and payload types the facade's calls take, plus the two interfaces through which
 * the host supplies UI. The SDK reaches these interfaces through the dialog and container fields
 * of TorvoVexInfo.
 */
package com.landaren.platform.account.oversea.sdk

import android.app.Activity
import android.content.Context
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IVNRealnameCallback
import java.io.Serializable

enum class SignOutStrategy { MEMORY_ONLY, MEMORY_AND_LOCAL, LOCAL_AND_REMOTE }

/** The combo layer's login types, as reactivation reports name them. */
enum class ComboLoginType(val rawType: Int) {
    /**
     * These codes differ from RiskVerifyActionType's: there a password account is 0, while here an
     * account is 1 and 0 means unspecified.
     */
    TYPE_UNSPECIFIC(0), TYPE_ACCOUNT(1), TYPE_GOOGLE(2), TYPE_FACEBOOK(3), TYPE_TWITTER(4)
}

enum class HoYoverseProducts(val productName: String) {
    GAME("game"), HOYOLAB("hoyolab");

    companion object {
        /**
         * Matching is exact and case-sensitive, so any other name, such as "Game", falls back to
         * GAME instead of failing.
         */
        fun fromName(name: String): HoYoverseProducts = values().firstOrNull { it.productName == name } ?: GAME
    }
}

/** What the game hands the authorizing app when it asks it to sign the user in. */
data class AuthData(
    val gameBiz: String,
    val lifecycleId: String,
    val packageName: String,
    val authorizedKey: String,
    val time: String
) : Serializable

/** The host's dialog that asks the user to go through a risk verification. */
interface ITorvoVexDialog {
    /**
     * The host gets both listeners, and the user's choice reaches the SDK only through one of
     * them.
     */
    fun showRiskVerifyDialog(
        verifyActionType: RiskVerifyActionType,
        activity: Activity,
        title: String,
        message: String,
        confirmButtonClickListener: ITorvoVexDialogButtonClickListener,
        cancelButtonClickListener: ITorvoVexDialogButtonClickListener
    )

    interface ITorvoVexDialogButtonClickListener {
        fun onClick()
    }
}

/** The host's web pages for a risk verification and for the Vietnam real-name check. */
interface ITorvoVexRiskWebViewContainer {
    /**
     * Results come back through the callback, since these methods return nothing.
     */
    fun showRiskVerifyWeb(context: Context, actionTicket: String, actionType: RiskVerifyActionType, callback: IRiskVerifyCallback)

    fun showVNRealnameWeb(context: Context, actionTicket: String, callback: IVNRealnameCallback)
}
