/*
 * Hosts one passport web page inside the SDK's activity, picked by the "web_page" string extra.
 * onCreate builds a PassportWebContainer as the content view, sets up keyboard and cutout
 * handling, wires the back and close buttons, and then openWebPage dispatches to a loader. Each
 * loader reads its own extras and loads its page on the container's TorvoVexWebView. It passes a
 * callback that forwards the outcome to the matching static slot in PassportWebCallbackHelper,
 * clears that slot and calls closePage. closePage finishes the activity only after the container's
 * closing animation; then onClose may hand TwitterLoginAgent an empty token.
 */
package com.torvovex.ui.custom

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.DisplayCutout
import android.view.WindowInsets
import android.view.WindowManager

import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.LiuHaiScreenUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.manager.callback.IBindEmailCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IEmailRegisterCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IForgotPasswordCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyWebCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ITwitterSignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IVNRealnameWebViewCallback
import com.landaren.platform.account.oversea.sdk.webview.TorvoVexWebView
import com.landaren.platform.account.oversea.sdk.webview.loadBindEmailWeb
import com.landaren.platform.account.oversea.sdk.webview.loadEmailRegisterWeb
import com.landaren.platform.account.oversea.sdk.webview.loadForgotPasswordWeb
import com.landaren.platform.account.oversea.sdk.webview.loadRiskVerifyWeb
import com.landaren.platform.account.oversea.sdk.webview.loadTwitterSignInWeb
import com.landaren.platform.account.oversea.sdk.webview.loadVNRealnameWeb
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.module.BaseActivity
import com.dalvivex.sdk.platform.module.login.agent.TwitterLoginAgent

/**
 * A WebActivity.
 *
 */
class PassportWebActivity(

    sdkActivity: SdkActivity,

    intent: Intent

) : BaseActivity(sdkActivity, intent) {

    /**
     * 打开的web页类型
     */
    private var webPage: String? = null

    /**
     * Assigned in onCreate before any other member reads it, so every later use assumes onCreate
     * got past the web_page check.
     */
    private lateinit var contentView: PassportWebContainer

    /**
     * Set only by the page_url path from "is_open_new_window". When true, onDestroy skips the
     * ActivityManager.onDestroy call.
     */
    private var isOpenNewWindow = false

    /**
     * Set by each loader except page_url and the unknown-page branch. It fires only on a user
     * close (the close button, or back with no history), before closePage runs.
     */
    private var webContainerClosedListener: OnWebContainerClosedListener? = null

    /**
     * Order matters: the container must be the content view and be stored in contentView before
     * setKeyBoard, the button listeners and openWebPage, because all of them read it. If web_page
     * is missing, the activity finishes without building a container.
     */
    override fun onCreate() {
        super.onCreate()
        webPage = intent.getStringExtra("web_page")
        if (webPage == null) {
            PassportLogUtil.e("PassportWebActivity web_page is null", null, null, "passport/web")
            sdkActivity.finish()
            return
        }
        PassportWebContainer(sdkActivity).also {
            sdkActivity.setContentView(it)
            contentView = it
        }
        LiuHaiScreenUtils.deal(sdkActivity, true)
        setKeyBoard()
        // The argument is unused by onBackPressed here. The on-screen back button first walks the
        // web history and only closes the page when no history is left.
        contentView.setBackOnClickListener {
            onBackPressed(false)
        }
        // Closes with the default false flag, so this path never sets the empty twitter token,
        // unlike closing through back.
        contentView.setCloseOnClickListener {
            webContainerClosedListener?.onClosed()
            closePage()
        }
        openWebPage()
    }

    /**
     * An unrecognised value, e.g. "login", is only logged. Nothing is loaded and the page stays
     * open until the user closes it.
     */
    private fun openWebPage() {
        when (webPage) {
            "risky_verify" -> openRiskyVerifyWebPage()
            "register" -> openRegisterWebPage()
            "forgot_password" -> openForgotPasswordWebPage()
            "vn_real_name" -> openVNRealNameWebPage()
            "twitter_sign_in" -> openTwitterSignInWebPage()
            "page_url" -> openWebPageByURL()
            "bind_email" -> openBindEmailWebPage()
            else -> PassportLogUtil.e("PassportWebActivity openWebPage not found: $webPage", null, null, "passport/web")
        }
    }

    /**
     * A failed cast both logs and returns null. Callers then do nothing, so the page stays open
     * with no content loaded and no result is delivered.
     */
    private fun getTorvoVexWebView(): TorvoVexWebView? {
        // Null when the container's web view is not a TorvoVexWebView; callers then skip loading,
        // leaving the page open.
        return (contentView.webView as? TorvoVexWebView).also {
            if (it == null) {
                PassportLogUtil.e("PassportWebActivity getTorvoVexWebView is null", null, null, "passport/web")
            }
        }
    }

    /**
     * isOpenNewWindow is read before the url check, so even the early close honours it in
     * onDestroy. A null or empty url closes at once.
     */
    private fun openWebPageByURL() {
        val url = intent.getStringExtra("url")
        isOpenNewWindow = intent.getBooleanExtra("is_open_new_window", false)
        if (url.isNullOrEmpty()) {
            PassportLogUtil.e("PassportWebActivity openWebPageByURL url is null", null, null, "passport/web")
            closePage()
            return
        }
        getTorvoVexWebView()?.loadUrl(url)
    }

    /**
     * A success forwards the token and closes with the flag false. onError and onClose report
     * failure and close with true, so after the animation onClose stores an empty "twitter_token"
     * intent on TwitterLoginAgent. onShowErrorPage keeps the page open.
     */
    private fun openTwitterSignInWebPage() {
        webContainerClosedListener = twitterSignInWebPageClosedListener()
        getTorvoVexWebView()?.loadTwitterSignInWeb(object: ITwitterSignInCallback {
            override fun onSuccess(accessToken: String) {
                // Each handler reads the helper slot and then nulls it, so a later callback finds
                // null and delivers nothing more.
                PassportWebCallbackHelper.twitterSignInWebCallback?.onSuccess(accessToken)
                PassportWebCallbackHelper.twitterSignInWebCallback = null
                closePage()
            }

            override fun onError() {
                PassportWebCallbackHelper.twitterSignInWebCallback?.onFailure()
                PassportWebCallbackHelper.twitterSignInWebCallback = null
                closePage(true)
            }

            override fun onShowErrorPage() {
                showErrorPage()
            }

            override fun onClose(code: Int) {
                PassportWebCallbackHelper.twitterSignInWebCallback?.onFailure()
                PassportWebCallbackHelper.twitterSignInWebCallback = null
                closePage(true)
            }
        })
    }

    /**
     * A missing account_name is reported to the caller as CLOSE_NORMAL, the same code as an
     * ordinary close. The closed listener is not set on that path.
     */
    private fun openForgotPasswordWebPage() {
        val accountName = intent.getStringExtra("account_name")
        if (accountName == null) {
            PassportLogUtil.e("PassportWebActivity openForgotPasswordWebPage accountName is null", null, null, "passport/web")
            PassportWebCallbackHelper.forgotPasswordCallback?.onClose(InternalErrorCode.CLOSE_NORMAL)
            PassportWebCallbackHelper.forgotPasswordCallback = null
            closePage()
            return
        }
        webContainerClosedListener = forgotPasswordWebPageClosedListener()
        // Both outcomes clear forgotPasswordCallback before closing, so the caller hears exactly
        // one of onClose or onSuccess.
        getTorvoVexWebView()?.loadForgotPasswordWeb(accountName, object : IForgotPasswordCallback {
            override fun onClose(code: Int) {
                PassportWebCallbackHelper.forgotPasswordCallback?.onClose(code)
                PassportWebCallbackHelper.forgotPasswordCallback = null
                closePage()
            }

            override fun onSuccess(account: String) {
                PassportWebCallbackHelper.forgotPasswordCallback?.onSuccess(account)
                PassportWebCallbackHelper.forgotPasswordCallback = null
                closePage()
            }

        })
    }

    /**
     * The listener is set before the extras are checked, so it stays registered even on the
     * early-close path. "bind_email_is_pwd" defaults to false when absent.
     */
    private fun openBindEmailWebPage() {
        webContainerClosedListener = bindEmailWebPageClosedListener()
        val ticket = intent.getStringExtra("bind_email_ticket")
        val isPwd = intent.getBooleanExtra("bind_email_is_pwd", false)
        if (ticket == null) {
            PassportLogUtil.e("PassportWebActivity openBindEmailWebPage ticket is null", null, null, "passport/web")
            PassportWebCallbackHelper.bindEmailCallback?.onClose(InternalErrorCode.CLOSE_NORMAL)
            PassportWebCallbackHelper.bindEmailCallback = null
            closePage()
            return
        }
        // The bind-email page has only a close outcome; any result code the page gives is passed
        // through unchanged.
        getTorvoVexWebView()?.loadBindEmailWeb(ticket, isPwd, object: IBindEmailCallback {
            override fun onClose(code: Int) {
                PassportWebCallbackHelper.bindEmailCallback?.onClose(code)
                PassportWebCallbackHelper.bindEmailCallback = null
                closePage()
            }
        })
    }

    /**
     * Needs no extras. The outcome goes to emailRegisterCallback, as onClose(code) or
     * onSuccess(account).
     */
    private fun openRegisterWebPage() {
        webContainerClosedListener = registerWebPageClosedListener()
        getTorvoVexWebView()?.loadEmailRegisterWeb(object : IEmailRegisterCallback {
            override fun onClose(code: Int) {
                PassportWebCallbackHelper.emailRegisterCallback?.onClose(code)
                PassportWebCallbackHelper.emailRegisterCallback = null
                closePage()
            }

            override fun onSuccess(account: String) {
                PassportWebCallbackHelper.emailRegisterCallback?.onSuccess(account)
                PassportWebCallbackHelper.emailRegisterCallback = null
                closePage()
            }

        })
    }

    /**
     * Reads "action_ticket", the same extra the risk-verify page uses. If it is missing,
     * vnRealNameCallback gets CLOSE_NORMAL.
     */
    private fun openVNRealNameWebPage() {
        webContainerClosedListener = vnRealNameWebPageClosedListener()
        val ticket = intent.getStringExtra("action_ticket")
        if (ticket == null) {
            PassportLogUtil.e("PassportWebActivity openVNRealNameWebPage ticket is null", null, null, "passport/web")
            PassportWebCallbackHelper.vnRealNameCallback?.onClose(InternalErrorCode.CLOSE_NORMAL)
            PassportWebCallbackHelper.vnRealNameCallback = null
            closePage()
            return
        }
        getTorvoVexWebView()?.loadVNRealnameWeb(ticket, object : IVNRealnameWebViewCallback {
            override fun onClose(code: Int) {
                PassportWebCallbackHelper.vnRealNameCallback?.onClose(code)
                PassportWebCallbackHelper.vnRealNameCallback = null
                closePage()
            }

            override fun onSuccess() {
                PassportLogUtil.d("PassportWebActivity openVNRealNameWebPage onSuccess")
                PassportWebCallbackHelper.vnRealNameCallback?.onSuccess()
                PassportWebCallbackHelper.vnRealNameCallback = null
                closePage()
            }
        })
    }


    /**
     * Two extras are required. "action_type" must deserialize to a RiskVerifyActionType; any other
     * value fails the safe cast and takes the same CLOSE_NORMAL exit as a missing value.
     */
    private fun openRiskyVerifyWebPage() {
        webContainerClosedListener = riskyVerifyWebPageClosedListener()
        val ticket = intent.getStringExtra("action_ticket")
        if (ticket == null) {
            PassportLogUtil.e("PassportWebActivity openRiskyVerifyWebPage ticket is null", null, null, "passport/web")
            PassportWebCallbackHelper.riskyVerifyCallback?.onClose(InternalErrorCode.CLOSE_NORMAL)
            PassportWebCallbackHelper.riskyVerifyCallback = null
            closePage()
            return
        }
        val actionType = intent.getSerializableExtra("action_type") as? RiskVerifyActionType
        if (actionType == null) {
            PassportLogUtil.e("PassportWebActivity openRiskyVerifyWebPage actionType is null", null, null, "passport/web")
            PassportWebCallbackHelper.riskyVerifyCallback?.onClose(InternalErrorCode.CLOSE_NORMAL)
            PassportWebCallbackHelper.riskyVerifyCallback = null
            closePage()
            return
        }
        getTorvoVexWebView()?.loadRiskVerifyWeb(ticket, actionType, object : IRiskVerifyWebCallback {
            override fun onClose(code: Int) {
                PassportLogUtil.d("PassportWebActivity onClose code: $code")
                PassportWebCallbackHelper.riskyVerifyCallback?.onClose(code)
                PassportWebCallbackHelper.riskyVerifyCallback = null
                closePage()
            }

            override fun onVerifySuccess() {
                PassportLogUtil.d("PassportWebActivity onVerifySuccess")
                PassportWebCallbackHelper.riskyVerifyCallback?.onVerifySuccess()
                PassportWebCallbackHelper.riskyVerifyCallback = null
                closePage()
            }

        })
    }

    override fun onDestroy() {
        InvokeNotify.notify(
            "uniwebview",
            "uniwebview://close"
        )
        if (!isOpenNewWindow) {
            ActivityManager.getInstance().onDestroy(
                this.javaClass.name, mSdkActivity
            )
        }
    }

    /**
     * Back first navigates the web view's history. Only with no history left does it notify the
     * closed listener and close with the flag true.
     */
    override fun onBackPressed(clearTop: Boolean) {
        if (contentView.webView.canGoBack()) {
            contentView.webView.goBack()
        } else {
            webContainerClosedListener?.onClosed()
            closePage(true)
        }
    }

    /**
     * The system back key follows the same path as the on-screen back button, and the method
     * returns true on every call.
     */
    override fun interceptBackPressed(): Boolean {
        onBackPressed(false)
        return true
    }

    /**
     * Public so the twitter callback's onShowErrorPage can switch the container to its error view
     * without closing.
     */
    fun showErrorPage() {
        contentView.showErrorPage()
    }

    /**
     * Acts only for twitter_sign_in pages closed with the flag. An intent whose "twitter_token" is
     * empty becomes TwitterLoginAgent's pending intent.
     */
    private fun onClose(clearTwitterIfNeed: Boolean) {
        PassportLogUtil.d("PassportWebActivity onClose")
        if (clearTwitterIfNeed && "twitter_sign_in" == webPage) {
            Intent().also {
                it.putExtra("twitter_token", "")
                TwitterLoginAgent.instance.pendingIntent = it
            }
        }
    }

    /**
     * Runs after the container's closing animation. The isFinishing check stops a second close
     * request, such as a web callback arriving after a button close, from finishing twice. onClose
     * runs after finish was requested.
     */
    private fun closePage(clearTwitterIfNeed: Boolean = false) {
        contentView.closeAfterAnimation {
            if (!sdkActivity.isFinishing) {
                sdkActivity.finish()
            }
            onClose(clearTwitterIfNeed)
        }
    }

    /**
     * 键盘，兼容全面屏
     */
    private fun setKeyBoard() {
        // On API 30 and up, the decor view stops fitting system windows and the root view is
        // padded by the keyboard inset. For example, an 800px keyboard gives 800px of bottom
        // padding, and 0 once it hides. Below 30, adjustResize does the resizing and the keyboard
        // starts hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sdkActivity.window?.decorView?.fitsSystemWindows = false
            // The listener returns the insets unchanged, after padding and cutout handling, so
            // they pass on to the children.
            contentView.rootView.setOnApplyWindowInsetsListener { view, insets ->
                val imeHeight = insets.getInsets(WindowInsets.Type.ime()).bottom
                contentView.rootView.setPadding(0, 0 , 0, imeHeight)
                processCompat(insets)
                insets
            }
        } else {
            sdkActivity.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            )
        }
    }

    /**
     * Acts only when the window lays out into short-edge cutouts and the SDKConfig activity is
     * requested portrait. A null cutout or an empty list of bounding rects leaves the navigation
     * bar untouched.
     */
    private fun processCompat(windowInsets: WindowInsets) {
        val window = sdkActivity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            && window.attributes.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            && SDKConfig.instance.activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ) {

            val cutout = windowInsets.displayCutout
            if (cutout == null) {
                LogUtils.e("cutout==null, is not notch screen")
                return
            }

            val rects = cutout.boundingRects
            if (rects.size != 0) {
                for (rect in rects) {
                    adaptLiuhai(cutout)
                }
            } else {
                LogUtils.d("不支持刘海")
            }
        }
    }

    /**
     * The bar grows by the cutout's safe top inset and is padded down by the same amount. For
     * example, a 100px inset and a getPx result of 264 give a 364px bar whose content starts 100px
     * down. The work is posted to run on the bar's message queue after the current inset pass.
     */
    private fun adaptLiuhai(cutout: DisplayCutout) {
        contentView.navigationBar.post {
            contentView.navigationBar.layoutParams.height = cutout.safeInsetTop + ScreenUtils.getPx(sdkActivity, 88)
            contentView.navigationBar.setPadding(0, cutout.safeInsetTop, 0, 0)
        }
    }

    /**
     * With webview animation enabled, the page fades out with no enter animation. Otherwise the
     * base class's exit animation is used.
     */
    override fun onExitAnim() {
        if (ComboInternal.info().webviewAnimationEnable) {
            sdkActivity.overridePendingTransition(0, android.R.anim.fade_out)
        } else {
            super.onExitAnim()
        }
    }

    /**
     * Implemented by the per-page listeners that loaders store in webContainerClosedListener.
     * onClosed fires only on a user-initiated close.
     */
    interface OnWebContainerClosedListener {
        fun onClosed()
    }
}
