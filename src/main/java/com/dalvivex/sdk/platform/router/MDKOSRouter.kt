/*
 * Moves the login flow to its next screen and back to the account login screen. Each goto method
 * looks up an interface event from ReplaceableUIManager by key. If that event is a
 * BridgeProxyUIEvent, the method closes the account login and account list events (most also close
 * loading), stores any arguments as a pending bundle on the matching event class, and shows the
 * event. Most of these paths also make a tracker call. Otherwise the method starts SdkActivity
 * with a "model" extra naming the target activity class, plus the same arguments as extras. The
 * back methods close one event and show account login again. Every method first defers to m__m
 * when isRedirect is true for its own index, 0 through 8.
 */
package com.dalvivex.sdk.platform.router

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.torvinor.openapi.ComboApplication
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BridgeProxyUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.ListDevicesEntity
import com.dalvivex.sdk.platform.pluginui.bindemail.BindEmailComboUIEvent
import com.dalvivex.sdk.platform.pluginui.bindemail.VerifyPhoneNumberComboUIEvent
import com.dalvivex.sdk.platform.pluginui.devicegrant.DeviceGrantEmailComboUIEvent
import com.dalvivex.sdk.platform.pluginui.devicegrant.DeviceGrantPhoneComboUIEvent
import com.dalvivex.sdk.platform.pluginui.deviceremind.DeviceRemindComboUIEvent
import com.dalvivex.sdk.platform.trace.MDKOSTracker

object MDKOSRouter {
    /**
     * Checked at the top of every method. When isRedirect(n) is true, the call and its arguments
     * go to invocationDispatch and the rest of the method is skipped. Each method uses a different
     * index.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    fun gotoReactivateAccount(backModel: String?) {
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, backModel)
            return
        }

        // Only a BridgeProxyUIEvent is shown in place. Any other event type falls through to
        // launching SdkActivity.
        val event = ReplaceableUIManager.getInterfaceEvent("Login.Reactivation")
        if (event is BridgeProxyUIEvent) {
            // The login, account list and loading events are closed before the reactivation event
            // is shown.
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").closeUI()
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountListLogin").closeUI()
            ReplaceableUIManager.getInterfaceEvent("Common.Loading").closeUI()
            event.showUI()
            MDKOSTracker.trackActive(1)
        } else {
            val act = ComboApplication.getCurrentActivity()
            val intent = Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java)
            intent.putExtra(
                "model",
                "com.dalvivex.sdk.platform.module.login.ReactivateAccountActivity"
            )
            // back_model is added only when backModel is neither null nor empty, so the receiving
            // screen gets no such extra in those cases.
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            // NEW_TASK allows the start from a context outside the current task. CLEAR_TOP closes
            // activities above an SdkActivity already in the task instead of stacking another
            // instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            act.startActivity(intent)
        }
    }

    fun gotoGrantDevice(way: String, switchable: Boolean, vnRealNameRequired: Boolean) {
        if (m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(
                1,
                this,
                way,
                switchable,
                vnRealNameRequired
            )
            return
        }

        // Only the exact string "Way_Email" selects email verification. Every other value selects
        // the phone event.
        val event = if ("Way_Email" == way) {
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaNewDeviceEmailVerify")
        } else {
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaNewDevicePhoneVerify")
        }
        if (event is BridgeProxyUIEvent) {
            // The bundle uses the same three keys that the Activity fallback puts as extras, so
            // both paths deliver the same names.
            val bundle = Bundle()
            bundle.putString("device_grant_way", way)
            bundle.putBoolean("device_grant_switchable", switchable)
            bundle.putBoolean("vn_real_name_required", vnRealNameRequired)
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").closeUI()
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountListLogin").closeUI()
            ReplaceableUIManager.getInterfaceEvent("Common.Loading").closeUI()
            // Email and phone store the bundle on different event classes and report
            // verifyLoginType as 1 and 8 respectively.
            if ("Way_Email" == way) {
                DeviceGrantEmailComboUIEvent.setPendingBundle(bundle)
                MDKOSTracker.traceVerify(MDKOSTracker.VerifyEvent.verifyLoginType, 1)
            } else {
                DeviceGrantPhoneComboUIEvent.setPendingBundle(bundle)
                MDKOSTracker.traceVerify(MDKOSTracker.VerifyEvent.verifyLoginType, 8)
            }
            // showUI comes after setPendingBundle, so the bundle is already stored when the event
            // opens.
            event.showUI()
        } else {
            val act = ComboApplication.getCurrentActivity()
            val intent = Intent(act, SdkActivity::class.java)
            intent.putExtra(
                "model",
                "com.dalvivex.sdk.platform.module.other.DeviceGrantActivity"
            )
            intent.putExtra("device_grant_way", way)
            intent.putExtra("device_grant_switchable", switchable)
            intent.putExtra("vn_real_name_required", vnRealNameRequired)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            act.startActivity(intent)
        }
    }

    fun gotoDeviceRemind(entity: ListDevicesEntity?, deviceList: String) {
        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, entity, deviceList)
            return
        }

        val event = ReplaceableUIManager.getInterfaceEvent("Login.OverseaDeviceAlert")
        if (event is BridgeProxyUIEvent) {
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").closeUI()
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountListLogin").closeUI()
            ReplaceableUIManager.getInterfaceEvent("Common.Loading").closeUI()
            val bundle = Bundle()
            // entity may be null. It is passed as the Parcelable either way, in the bundle here or
            // in the Intent below.
            bundle.putParcelable("device_remind_data", entity)
            DeviceRemindComboUIEvent.setPendingBundle(bundle)
            // The device list text is written into the DeviceList element and pushed with updateUI
            // before showUI, so the alert opens with the text already set.
            val element=event.elementsManager().getElement("Login.OverseaDeviceAlert.DeviceList")
            element.setText(deviceList)
            val list = ArrayList<ComboElement>()
            list.add(element)
            event.updateUI(list)
            event.showUI()
            MDKOSTracker.trackForeignDevice(1, 1)
        } else {
            val intent = Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java)
            intent.putExtra(
                "model",
                "com.dalvivex.sdk.platform.module.other.DeviceRemindActivity"
            )
            intent.putExtra("device_remind_data", entity)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ComboApplication.getCurrentActivity().startActivity(intent)
        }
    }

    fun gotoBindEmail() {
        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(3, this, *ArrayHelper.EMPTY)
            return
        }

        // Both the bundle and the Intent extra set bind_email_source to 2.
        val bundle = Bundle()
        bundle.putInt("bind_email_source", 2)
        // A null or empty mobile on the current account picks email binding, and a non-empty one
        // picks phone verification. Each branch picks the event, stores the bundle on its class
        // and returns the activity name used below. The bundle is stored even when the Activity
        // fallback runs.
        val cMobile = SdkConfig.getInstance().getCurrentAccountEntity().mobile
        var event: AbstractComboUIEvent<out IUILifecycle>
        val model =
            if (TextUtils.isEmpty(cMobile)) {
                event =  ReplaceableUIManager.getInterfaceEvent("Login.OverseaBindEmail")
                BindEmailComboUIEvent.setPendingBundle(bundle)
                "com.dalvivex.sdk.platform.module.bind.BindEmailActivity"
            } else {
                event =  ReplaceableUIManager.getInterfaceEvent("Login.OverseaVerifyPhoneNumber")
                VerifyPhoneNumberComboUIEvent.setPendingBundle(bundle)
                "com.dalvivex.sdk.platform.module.bind.VerifyPhoneActivity"
            }
        if (event is BridgeProxyUIEvent) {
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").closeUI()
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountListLogin").closeUI()
            ReplaceableUIManager.getInterfaceEvent("Common.Loading").closeUI()
            event.showUI()
            // The model string doubles as the branch marker. Email binding tracks trackBind(1, 8)
            // and phone verification tracks trackBind(1, 1).
            if (model == "com.dalvivex.sdk.platform.module.bind.BindEmailActivity") {
                MDKOSTracker.trackBind(1, 8)
            } else {
                MDKOSTracker.trackBind(1, 1)
            }
        } else {
            val act = ComboApplication.getCurrentActivity()
            val intent = Intent(act, SdkActivity::class.java)
            intent.putExtra("model", model)
            intent.putExtra("bind_email_source", 2)
            // flags is assigned rather than added, which replaces any earlier flags; a new Intent
            // has none.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            act.startActivity(intent)
        }
    }

    fun gotoGuestBindSelect() {
        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(4, this, *ArrayHelper.EMPTY)
            return
        }

        val event = ReplaceableUIManager.getInterfaceEvent("Login.OverseaBindAccountPopup")
        // Unlike the other goto methods, this one leaves the loading event open and makes no
        // tracker call.
        if (event is BridgeProxyUIEvent) {
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").closeUI()
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountListLogin").closeUI()
            event.showUI()
        } else {
            val act = ComboApplication.getCurrentActivity()
            val intent = Intent(act, SdkActivity::class.java)
            intent.putExtra(
                "model",
                "com.dalvivex.sdk.platform.module.bind.BindSelectActivity"
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            act.startActivity(intent)
        }
    }

    fun backFromReactivateAccount() {
        if (m__m?.isRedirect(5) == true) {
            m__m?.invocationDispatch(5, this, *ArrayHelper.EMPTY)
            return
        }
        // The reactivation event closes before trackActive(5). Account login is then shown and
        // tracked with trackLogin(1, 1).
        ReplaceableUIManager.getInterfaceEvent("Login.Reactivation").closeUI()
        MDKOSTracker.trackActive(5)
        val event = ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
        // When getReactivateUserName returns a name, the account field is filled with it and the
        // password field is cleared. Both are pushed in one updateUI before the screen shows. A
        // null name leaves both fields as they were.
        val userName = PassportOSHelper.getReactivateUserName()
        if (userName != null) {
            val accountInput = event.elementsManager().getElement("Login.OverseaAccountLogin.AccountInput")
            accountInput.setText(userName)
            val passwordInput = event.elementsManager().getElement("Login.OverseaAccountLogin.PasswordInput")
            passwordInput.setText("")

            val list = ArrayList<ComboElement>()
            list.add(accountInput)
            list.add(passwordInput)
            event.updateUI(list)
        }
        event.showUI()
        MDKOSTracker.trackLogin(1, 1)
    }

    fun backFromBindEmail() {
        if (m__m?.isRedirect(6) == true) {
            m__m?.invocationDispatch(6, this, *ArrayHelper.EMPTY)
            return
        }

        // Unlike backFromReactivateAccount, this resets no fields and shows the login event as it
        // stands.
        ReplaceableUIManager.getInterfaceEvent("Login.OverseaBindEmail").closeUI()
        ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
        MDKOSTracker.trackLogin(1, 1)
    }

    fun backFromVerifyPhone() {
        if (m__m?.isRedirect(7) == true) {
            m__m?.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }

        // Mirrors backFromBindEmail for the phone verification event, which gotoBindEmail opens
        // when the account has a mobile.
        ReplaceableUIManager.getInterfaceEvent("Login.OverseaVerifyPhoneNumber").closeUI()
        ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
        MDKOSTracker.trackLogin(1, 1)
    }

    fun backFromDeviceRemind(){
        if (m__m?.isRedirect(8) == true) {
            m__m?.invocationDispatch(8, this, *ArrayHelper.EMPTY)
            return
        }

        // trackForeignDevice(1, 4) is recorded after the alert closes and before login shows
        // again. gotoDeviceRemind records (1, 1) when the alert opens.
        ReplaceableUIManager.getInterfaceEvent("Login.OverseaDeviceAlert").closeUI()
        MDKOSTracker.trackForeignDevice(1, 4)
        ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
        MDKOSTracker.trackLogin(1, 1)
    }
}
