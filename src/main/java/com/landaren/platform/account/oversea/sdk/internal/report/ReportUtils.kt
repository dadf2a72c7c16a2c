/*
 * Turns user actions in the login SDK into analytics events. Each public report method fixes a
 * stage number, and where given a result (1 for success, 2 for failure), and passes them to a
 * private helper for its flow. The helper adds the flow's event id and name, and `reportEvent`
 * then packs everything into a `TorvoVexReportLocalEntity` for `ReportHandler`. `init` gives
 * `ReportHandler` the fixed application identity and the optional provider, then prepares the
 * event repository and the persistence and report workers. The object holds no state of its own:
 * the app id, lifecycle id and extended parameters are read again for every event.
 */
package com.landaren.platform.account.oversea.sdk.internal.report

import android.content.Context
import com.landaren.platform.account.oversea.sdk.ComboLoginType
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.internal.report.data.ReportEventRepository
import com.landaren.platform.account.oversea.sdk.internal.report.data.entity.CBodyEntity
import com.landaren.platform.account.oversea.sdk.internal.report.data.entity.InfoEntity
import com.landaren.platform.account.oversea.sdk.internal.report.data.entity.TorvoVexReportLocalEntity
import com.landaren.platform.account.oversea.sdk.manager.callback.IExtendedTrackingParamProvider
import com.landaren.platform.utilities.LifecycleIdHelper

object ReportUtils {

    /**
     * A new InfoEntity is built on every call, so clientVersion is whatever
     * TorvoVexInfo.appVersion holds when init runs. The provider may be null, and reportEvent
     * reads the handler's extendedParamProvider with a safe call, so a null there just leaves the
     * extended params null in each event.
     */
    fun init(context: Context, provider: IExtendedTrackingParamProvider?) {
        ReportHandler.setup(getInit(), provider)
        // init workers after the handler is set up
        ReportEventRepository.init(context)
        PersistenceWorker.init()
        ReportWorker.init()
    }

    private fun getInit(): InfoEntity {
        return InfoEntity().apply {
            // Fixed identity for this SDK's events. clientVersion is read once when init runs, so
            // later changes to TorvoVexInfo.appVersion are not seen by this entity.
            applicationId = 900006L
            applicationName = "loginsdk"
            clientVersion = TorvoVexInfo.appVersion
        }
    }

    /**
     * 注册埋点
     */
    fun reportCallSendEmailSuccess() {
        // Each register method is a fixed stage and result pair under event 1001. For example,
        // reportCallSendEmailFailure sends stage 1 with result 2, and reportSignUpEndSuccess sends
        // stage 6 with result 1.
        reportRegister(1, 1)
    }

    fun reportCallSendEmailFailure() {
        reportRegister(1, 2)
    }

    fun reportCaptchaVerifyStartSuccess(captchaType: String = "geetest") {
        // captchaType goes in as the third positional argument, which matches reportRegister's
        // captchaType slot. The parameter is non-null, so an omitted value becomes "geetest" and
        // never null.
        reportRegister(2, 1, captchaType)
    }

    fun reportCaptchaVerifyStartFailure(captchaType: String = "geetest") {
        reportRegister(2, 2, captchaType)
    }

    fun reportCaptchaVerifyEndSuccess(captchaType: String = "geetest") {
        // Named arguments are used here, but the event is the same as a positional call would
        // give: stage 3, then the outcome in result.
        reportRegister(
            3,
            1,
            captchaType = captchaType
        )
    }

    fun reportCaptchaVerifyEndFailure(captchaType: String = "geetest") {
        reportRegister(
            3,
            2,
            captchaType = captchaType
        )
    }

    fun reportCallEmailVerifySuccess() {
        reportRegister(4, 1)
    }

    fun reportCallEmailVerifyFailure() {
        reportRegister(4, 2)
    }

    fun reportCallSetPasswordSuccess() {
        reportRegister(5, 1)
    }

    fun reportCallSetPasswordFailure() {
        reportRegister(5, 2)
    }

    fun reportSignUpEndSuccess() {
        reportRegister(6, 1)
    }

    fun reportSignUpEndFailure(errorCode: Int) {
        // Sign-up end failure is the only register event that carries an error code; every other
        // register event sends errorCode as null.
        reportRegister(6, 2, errorCode = errorCode)
    }

    /**
     * Every register event uses id 1001, name "register" and eventThirdPartyType 1. The lifecycle
     * id is read from LifecycleIdHelper on each call, so events follow the current login lifecycle
     * rather than the one in place at init.
     */
    private fun reportRegister(
        stage: Int,
        result: Int? = null,
        captchaType: String? = null,
        errorCode: Int? = null,
    ) {
        reportEvent(
            id = 1001,
            name = "register",
            stage = stage,
            result = result,
            eventThirdPartyType = 1,
            captchaType = captchaType,
            errorCode = errorCode,
            lifecycleId = LifecycleIdHelper.loginLifecycleId
        )
    }

    /**
     * 第三方登陆埋点
     */
    fun reportOtherLoginApiCall(eventThirdPartyType: Int) {
        // The third-party type is passed through unchanged, unlike the reactivate flow, which maps
        // it first. Stages with no outcome, such as the API call at stage 1, send result as null.
        reportOtherLogin(1, eventThirdPartyType)
    }

    fun reportOtherLoginRiskVerifyStart(eventThirdPartyType: Int) {
        reportOtherLogin(2, eventThirdPartyType)
    }

    fun reportOtherLoginRiskVerifyEndSuccess(eventThirdPartyType: Int) {
        reportOtherLogin(
            3,
            eventThirdPartyType,
            1
        )
    }

    fun reportOtherLoginRiskVerifyEndFailure(eventThirdPartyType: Int) {
        reportOtherLogin(
            3,
            eventThirdPartyType,
            2
        )
    }

    fun reportOtherLoginVNRealnameStart(eventThirdPartyType: Int) {
        reportOtherLogin(4, eventThirdPartyType)
    }

    fun reportOtherLoginVNRealnameEndSuccess(eventThirdPartyType: Int) {
        reportOtherLogin(
            5,
            eventThirdPartyType,
            1
        )
    }

    fun reportOtherLoginVNRealnameEndFailure(eventThirdPartyType: Int) {
        reportOtherLogin(
            5,
            eventThirdPartyType,
            2
        )
    }

    fun reportOtherLoginEndSuccess(eventThirdPartyType: Int) {
        reportOtherLogin(
            6,
            eventThirdPartyType,
            1
        )
    }

    fun reportOtherLoginEndFailure(eventThirdPartyType: Int, errorCode: Int) {
        // Stage 6 with result 2 is the only otherLogin event that carries an error code.
        reportOtherLogin(
            6,
            eventThirdPartyType,
            2,
            errorCode = errorCode
        )
    }

    fun reportOtherLoginBindEmailOpen(type: Int) {
        // The argument named type fills the eventThirdPartyType slot, the same as the other
        // otherLogin methods.
        reportOtherLogin(7, type)
    }

    /**
     * Helper for id 1107 "otherLogin". Start stages (1, 2, 4 and 7) send a null result, and end
     * stages (3, 5 and 6) send 1 or 2.
     */
    private fun reportOtherLogin(
        stage: Int,
        eventThirdPartyType: Int,
        result: Int? = null,
        errorCode: Int? = null,
    ) {
        reportEvent(
            id = 1107,
            name = "otherLogin",
            stage = stage,
            result = result,
            eventThirdPartyType = eventThirdPartyType,
            errorCode = errorCode,
            lifecycleId = LifecycleIdHelper.loginLifecycleId
        )
    }

    /**
     * 风险验证界面埋点
     */
    fun reportRiskVerifyOpen(eventThirdPartyType: Int, riskVerifyType: String) {
        // Stage 1 records which verify type was opened. Close, success and failure send
        // riskVerifyType as null.
        reportRiskVerify(1, eventThirdPartyType, riskVerifyType)
    }

    fun reportRiskVerifyWebOpen(eventThirdPartyType: Int) {
        // This shares stage 1 with reportRiskVerifyOpen. The two events can only be told apart by
        // riskVerifyType, which is fixed here as "security_verify".
        reportRiskVerify(1, eventThirdPartyType, "security_verify")
    }

    fun reportRiskVerifyClose(eventThirdPartyType: Int) {
        reportRiskVerify(2, eventThirdPartyType)
    }

    fun reportRiskVerifySuccess(eventThirdPartyType: Int) {
        // The outcome is carried by the stage and not by result, which stays null for this event:
        // success is stage 4 and failure is stage 3.
        reportRiskVerify(4, eventThirdPartyType)
    }

    fun reportRiskVerifyFailure(eventThirdPartyType: Int) {
        reportRiskVerify(3, eventThirdPartyType)
    }

    private fun reportRiskVerify(
        stage: Int,
        eventThirdPartyType: Int,
        riskVerifyType: String? = null,
    ) {
        // Verify events (id 1004) send no result and no error code. Only the stage, the
        // third-party type and the optional verify type separate them.
        reportEvent(
            id = 1004,
            name = "verify",
            stage = stage,
            eventThirdPartyType = eventThirdPartyType,
            riskVerifyType = riskVerifyType,
            lifecycleId = LifecycleIdHelper.loginLifecycleId
        )
    }

    /**
     * 登录埋点
     */
    fun reportSignInApiCall() {
        // Sign-in events use stages 1 to 10 under id 1002. Start and open stages leave result
        // null, and end stages send 1 or 2.
        reportSignIn(1)
    }

    fun reportSignInCaptchaStart(captchaType: String = "geetest") {
        reportSignIn(2, captchaType = captchaType)
    }

    fun reportSignInCaptchaEndSuccess(captchaType: String = "geetest") {
        reportSignIn(3, 1, captchaType = captchaType)
    }

    fun reportSignInCaptchaEndFailure(captchaType: String = "geetest") {
        reportSignIn(3, 2, captchaType = captchaType)
    }

    fun reportSignInRiskVerifyStart() {
        reportSignIn(4)
    }

    fun reportSignInRiskVerifyEndSuccess() {
        reportSignIn(5, 1)
    }

    fun reportSignInRiskVerifyEndFailure() {
        reportSignIn(5, 2)
    }

    fun reportSignInVNRealnameStart() {
        reportSignIn(6)
    }

    fun reportSignInVNRealnameEndSuccess() {
        reportSignIn(7, 1)
    }

    fun reportSignInVNRealnameEndFailure() {
        reportSignIn(7, 2)
    }

    fun reportSignInEndSuccess() {
        reportSignIn(8, 1)
    }

    fun reportSignInEndFailure(errorCode: Int) {
        // errorCode is the third positional argument, which matches reportSignIn's errorCode
        // parameter. captchaType stays null.
        reportSignIn(8, 2, errorCode)
    }

    fun reportSignInBindEmailOpen() {
        reportSignIn(9)
    }

    fun reportSignInBindEmailClose() {
        reportSignIn(10)
    }

    /**
     * Parameter order here differs from reportRegister (errorCode comes before captchaType), so
     * callers must pass captchaType by name. If it were passed by position, the captcha string
     * would land in the wrong slot.
     */
    private fun reportSignIn(
        stage: Int,
        result: Int? = null,
        errorCode: Int? = null,
        captchaType: String? = null,
    ) {
        reportEvent(
            id = 1002,
            name = "login",
            stage = stage,
            result = result,
            eventThirdPartyType = 1,
            errorCode = errorCode,
            captchaType = captchaType,
            lifecycleId = LifecycleIdHelper.loginLifecycleId
        )
    }

    /**
     * 注销埋点
     */
    fun reportSignOutStartSuccess() {
        // Sign-out always sends both stage and result: stage 1 is the start, stage 2 the finish,
        // and 1 or 2 is the outcome.
        reportSignOut(1, 1)
    }

    fun reportSignOutStartFailure() {
        reportSignOut(1, 2)
    }

    fun reportSignOutFinishSuccess() {
        reportSignOut(2, 1)
    }

    fun reportSignOutFinishFailure() {
        reportSignOut(2, 2)
    }

    private fun reportSignOut(stage: Int, result: Int) {
        // Logout events (id 1103) send no third-party type, captcha type or error code; those
        // fields stay null.
        reportEvent(
            id = 1103,
            name = "appLogout",
            stage = stage,
            result = result,
            lifecycleId = LifecycleIdHelper.loginLifecycleId
        )
    }

    /**
     * 重激活埋点
     */
    fun reportReactivateStart(loginType: Int) {
        // reportReactivate defaults result to 1. Start and open events here therefore report
        // result 1, not null as in the other flows.
        reportReactivate(1, loginType)
    }

    fun reportReactivateRiskVerifyStart(loginType: Int) {
        reportReactivate(2, loginType)
    }

    fun reportReactivateRiskVerifyEndSuccess(loginType: Int) {
        reportReactivate(
            3,
            loginType,
            1
        )
    }

    fun reportReactivateRiskVerifyEndFailure(loginType: Int) {
        reportReactivate(
            3,
            loginType,
            2
        )
    }

    fun reportReactivateVNRealnameStart(loginType: Int) {
        reportReactivate(4, loginType)
    }

    fun reportReactivateVNRealnameEndSuccess(loginType: Int) {
        reportReactivate(
            5,
            loginType,
            1
        )
    }

    fun reportReactivateVNRealnameEndFailure(loginType: Int) {
        reportReactivate(
            5,
            loginType,
            2
        )
    }

    fun reportReactivateEndSuccess(loginType: Int) {
        reportReactivate(
            6,
            loginType,
            1
        )
    }

    fun reportReactivateEndFailure(loginType: Int, errorCode: Int) {
        // Only the end failure, stage 6 with result 2, attaches an error code in the reactivate
        // flow.
        reportReactivate(
            6,
            loginType,
            2,
            errorCode = errorCode
        )
    }

    fun reportReactivateBindEmailOpen(loginType: Int) {
        reportReactivate(7, loginType)
    }

    fun reportReactivateBindEmailClose(loginType: Int) {
        reportReactivate(8, loginType)
    }

    /**
     * Helper for id 1102 "appLogoff". Before the type is sent it goes through mapToComboLoginType,
     * so RiskVerifyActionType.TYPE_FB.rawType is sent as ComboLoginType.TYPE_FACEBOOK.rawType.
     */
    private fun reportReactivate(
        stage: Int,
        type: Int, // 本地定义的 loginType
        result: Int = 1,
        errorCode: Int? = null,
    ) {
        reportEvent(
            id = 1102,
            name = "appLogoff",
            stage = stage,
            result = result,
            eventThirdPartyType = mapToComboLoginType(type),
            errorCode = errorCode,
            lifecycleId = LifecycleIdHelper.loginLifecycleId
        )
    }

    // 混合登陆的 loginType 定义不一致，需进行一次映射。
    private fun mapToComboLoginType(type: Int): Int {
        // The branches are checked top to bottom, so the first matching rawType wins. Any other
        // value, including unknown integers, falls to TYPE_UNSPECIFIC, and the mapping never
        // throws.
        return when (type) {
            RiskVerifyActionType.TYPE_PWD_ACCOUNT.rawType -> {
                ComboLoginType.TYPE_ACCOUNT.rawType
            }
            RiskVerifyActionType.TYPE_FB.rawType -> {
                ComboLoginType.TYPE_FACEBOOK.rawType
            }

            RiskVerifyActionType.TYPE_TWITTER.rawType -> {
                ComboLoginType.TYPE_TWITTER.rawType
            }
            RiskVerifyActionType.TYPE_GOOGLE.rawType -> {
                ComboLoginType.TYPE_GOOGLE.rawType
            }
            else -> {
                ComboLoginType.TYPE_UNSPECIFIC.rawType
            }
        }
    }

    /**
     * 忘记密码埋点
     */
    fun reportForgotPasswordPageOpenSuccess() {
        // Both forgot-password events report result 1. Open is stage 1 and close is stage 2.
        reportFindPassword(1, 1)
    }

    fun reportFindPasswordPageCloseSuccess() {
        reportFindPassword(2, 1)
    }

    private fun reportFindPassword(stage: Int, result: Int) {
        reportEvent(
            id = 1101,
            name = "appFindpwd",
            stage = stage,
            result = result,
            lifecycleId = LifecycleIdHelper.loginLifecycleId
        )
    }

    /**
     * Sign-in options events use id 1003 "loginMethod". The page open at stage 1 carries no type
     * and no agreement data.
     */
    fun reportSignInOptionsPageOpen() {
        reportSignInOptionsUI(1)
    }

    fun reportSignInOptionsAccountClick() {
        reportSignInOptionsUI(2)
    }

    fun reportSignInOptionsGoogleClick(
        checkedExtraAgreementList: List<String>,
    ) {
        // Every click that carries the checked agreement list also sends torvoVexAgreement as the
        // fixed string "0".
        reportSignInOptionsUI(
            3,
            checkedExtraAgreementList = checkedExtraAgreementList,
            torvoVexAgreement = "0"
        )
    }

    fun reportSignInOptionsFacebookClick(
        checkedExtraAgreementList: List<String>,
    ) {
        // Same as the Google click but at stage 4. Twitter uses stage 5, and all three send the
        // checked agreement list with torvoVexAgreement "0".
        reportSignInOptionsUI(
            4,
            checkedExtraAgreementList = checkedExtraAgreementList,
            torvoVexAgreement = "0"
        )
    }

    fun reportSignInOptionsTwitterClick(
        checkedExtraAgreementList: List<String>,
    ) {
        reportSignInOptionsUI(
            5,
            checkedExtraAgreementList = checkedExtraAgreementList,
            torvoVexAgreement = "0"
        )
    }

    fun reportSignInOptionsReactivatePopupShow(type: Int) {
        // The caller's type is sent raw as eventThirdPartyType, without the mapping the reactivate
        // flow applies.
        reportSignInOptionsUI(6, type)
    }

    fun reportSignInOptionsReactivateYesClick(type: Int) {
        // The Yes click is stage 8 and the No click is stage 7, so these stage numbers do not
        // follow the order the methods are declared in.
        reportSignInOptionsUI(8, type)
    }

    fun reportSignInOptionsReactivateNoClick(type: Int) {
        reportSignInOptionsUI(7, type)
    }

    fun reportSignInOptionsPageClose() {
        reportSignInOptionsUI(9)
    }

    fun reportSignInOptionsThirdPartySignInSuccess(type: Int) {
        reportSignInOptionsUI(10, type)
    }

    fun reportSignInOptionsThirdPartySignInFailure(type: Int) {
        reportSignInOptionsUI(11, type)
    }

    fun reportSignInOptionsBindEmailPageOpen(type: Int) {
        reportSignInOptionsUI(12, type)
    }

    fun reportSignInOptionsBindEmailPageClose(type: Int) {
        reportSignInOptionsUI(13, type)
    }

    fun reportSignInOptionsCloseReturnClick() {
        reportSignInOptionsUI(14)
    }

    fun reportSignInOptionsGoogleRiskDialogShow() {
        // Risk dialog events put the provider in the type slot: 1 for Google, 2 for Facebook and 3
        // for Twitter. Stages 16 (cancel) and 17 (confirm) reuse the same three numbers.
        reportSignInOptionsUI(15, 1)
    }

    fun reportSignInOptionsFacebookRiskDialogShow() {
        reportSignInOptionsUI(15, 2)
    }

    fun reportSignInOptionsTwitterRiskDialogShow() {
        reportSignInOptionsUI(15, 3)
    }

    fun reportSignInOptionsGoogleRiskDialogCancelClick() {
        reportSignInOptionsUI(16, 1)
    }

    fun reportSignInOptionsFacebookRiskDialogCancelClick() {
        reportSignInOptionsUI(16, 2)
    }

    fun reportSignInOptionsTwitterRiskDialogCancelClick() {
        reportSignInOptionsUI(16, 3)
    }

    fun reportSignInOptionsGoogleRiskDialogConfirmClick() {
        reportSignInOptionsUI(17, 1)
    }

    fun reportSignInOptionsFacebookRiskDialogConfirmClick() {
        reportSignInOptionsUI(17, 2)
    }

    fun reportSignInOptionsTwitterRiskDialogConfirmClick() {
        reportSignInOptionsUI(17, 3)
    }

    fun reportSignInUIPageOpen() {
        // Sign-in page events use id 102 and only a stage number. Stages run from 1 to 20, then
        // continue at 28 to 31.
        reportSignInUI(1)
    }

    fun reportSignInUIAccountInputClick() {
        reportSignInUI(2)
    }

    fun reportSignInUIPwdInputClick() {
        reportSignInUI(3)
    }

    fun reportSignInUISignInBtnClick(checkedExtraAgreementList: List<String>) {
        // The sign-in button at stage 4 is the only event on this page that carries agreement
        // data.
        reportSignInUI(
            4,
            checkedExtraAgreementList = checkedExtraAgreementList,
            torvoVexAgreement = "0"
        )
    }

    fun reportSignInUICreateAccountClick() {
        reportSignInUI(5)
    }

    fun reportSignInUISignInHelpClick() {
        reportSignInUI(6)
    }

    fun reportSignInUIHelpSheetForgotPwdClick() {
        reportSignInUI(7)
    }

    fun reportSignInUIHelpSheetHelpCenterClick() {
        reportSignInUI(8)
    }

    fun reportSignInUIReactivateSheetShow() {
        reportSignInUI(9)
    }

    fun reportSignInUIReactivateSheetCancelClick() {
        reportSignInUI(10)
    }

    fun reportSignInUIReactivateSheetConfirmClick() {
        reportSignInUI(11)
    }

    fun reportSignInUIWrongPwdSheetShow() {
        reportSignInUI(12)
    }

    fun reportSignInUIWrongPwdSheetCancelClick() {
        reportSignInUI(13)
    }

    fun reportSignInUIWrongPwdSheetConfirmClick() {
        reportSignInUI(14)
    }

    fun reportSignInUIUnsetPwdSheetShow() {
        reportSignInUI(15)
    }

    fun reportSignInUIUnsetPwdSheetCancelClick() {
        reportSignInUI(16)
    }

    fun reportSignInUIUnsetPwdSheetYesClick() {
        reportSignInUI(17)
    }

    fun reportSignInUIPageClose() {
        reportSignInUI(18)
    }

    fun reportSignInUISignInSuccess() {
        reportSignInUI(19)
    }

    fun reportSignInUISignInFailure() {
        reportSignInUI(20)
    }

    fun reportSignInUIReturnCloseClick() {
        // The return or close click is stage 28, right after stage 20 in this group.
        reportSignInUI(28)
    }

    fun reportSignInUIRiskDialogShow() {
        reportSignInUI(29)
    }

    fun reportSignInUIRiskDialogCancelClick() {
        reportSignInUI(30)
    }

    fun reportSignInUIRiskDialogConfirmClick() {
        reportSignInUI(31)
    }

    fun reportSignUpUIEntryEmailOpen() {
        // Sign-up page events use id 101 and stages 1 to 30, in step order: email entry, then
        // captcha, then set password, then the outcome.
        reportSignUpUI(1)
    }

    fun reportSignUpUIEntryEmailEditClick() {
        reportSignUpUI(2)
    }

    fun reportSignUpUIEntryEmailNextClick(
        checkedExtraAgreementList: List<String>,
    ) {
        // No torvoVexAgreement is given here, so it is null for this event, unlike the
        // register click at stage 22.
        reportSignUpUI(3, checkedExtraAgreementList)
    }

    fun reportSignUpUIEntryEmailRegisteredDialogShow() {
        reportSignUpUI(4)
    }

    fun reportSignUpUIEntryEmailRegisteredDialogCancelClick() {
        reportSignUpUI(5)
    }

    fun reportSignUpUIEntryEmailRegisteredDialogConfirmClick() {
        reportSignUpUI(6)
    }

    fun reportSignUpUIEntryEmailClose() {
        reportSignUpUI(7)
    }

    fun reportSignUpUIVerifyCaptchaOpen() {
        reportSignUpUI(8)
    }

    fun reportSignUpUIVerifyCaptchaEditClick() {
        reportSignUpUI(9)
    }

    fun reportSignUpUIVerifyCaptchaGetCodeClick() {
        reportSignUpUI(10)
    }

    fun reportSignUpUIVerifyCaptchaAutoCommit() {
        reportSignUpUI(11)
    }

    fun reportSignUpUIVerifyCaptchaBackDialogShow() {
        reportSignUpUI(12)
    }

    fun reportSignUpUIVerifyCaptchaBackDialogCancelClick() {
        reportSignUpUI(13)
    }

    fun reportSignUpUIVerifyCaptchaBackDialogConfirmClick() {
        reportSignUpUI(14)
    }

    fun reportSignUpUIVerifyCaptchaClose() {
        reportSignUpUI(15)
    }

    fun reportSignUpUISetPasswordOpen() {
        reportSignUpUI(16)
    }

    fun reportSignUpUISetPasswordPasswordEditClick() {
        reportSignUpUI(17)
    }

    fun reportSignUpUISetPasswordConfirmEditClick() {
        reportSignUpUI(18)
    }

    fun reportSignUpUISetPasswordBackDialogShow() {
        reportSignUpUI(19)
    }

    fun reportSignUpUISetPasswordBackDialogCancelClick() {
        reportSignUpUI(20)
    }

    fun reportSignUpUISetPasswordBackDialogConfirmClick() {
        reportSignUpUI(21)
    }

    /**
     * The list is optional here, unlike the other agreement clicks. If it is omitted,
     * bizAgreementIdList is sent as null while torvoVexAgreement is still "0".
     */
    fun reportSignUpUISetPasswordRegisterClick(
        checkedExtraAgreementList: List<String>? = null,
    ) {
        reportSignUpUI(
            22,
            checkedExtraAgreementList = checkedExtraAgreementList,
            torvoVexAgreement = "0"
        )
    }

    fun reportSignUpUISetPasswordClose() {
        reportSignUpUI(23)
    }

    fun reportSignUpUITicketInvalidDialogShow() {
        reportSignUpUI(24)
    }

    fun reportSignUpUITicketInvalidDialogConfirmClick() {
        reportSignUpUI(25)
    }

    fun reportSignUpUIRegisterSuccess() {
        reportSignUpUI(26)
    }

    fun reportSignUpUIRegisterFailure() {
        reportSignUpUI(27)
    }

    fun reportSignUpUIEntryEmailCloseBackClick() {
        reportSignUpUI(28)
    }

    fun reportSignUpUIVerifyCaptchaCloseBackClick() {
        reportSignUpUI(29)
    }

    fun reportSignUpUISetPasswordCloseBackClick() {
        reportSignUpUI(30)
    }

    /**
     * Id 102 is sent under the name "login", the same name as event 1002. Only the id separates
     * page events from flow events.
     */
    private fun reportSignInUI(
        stage: Int,
        checkedExtraAgreementList: List<String>? = null,
        torvoVexAgreement: String? = null,
    ) {
        reportEvent(
            id = 102,
            name = "login",
            stage = stage,
            bizAgreementIdList = checkedExtraAgreementList,
            torvoVexAgreement = torvoVexAgreement,
            lifecycleId = LifecycleIdHelper.loginLifecycleId
        )
    }

    /**
     * Id 101 is sent under the name "register", the same name as event 1001. Result and type are
     * always null for these page events.
     */
    private fun reportSignUpUI(
        stage: Int,
        checkedExtraAgreementList: List<String>? = null,
        torvoVexAgreement: String? = null,
    ) {
        reportEvent(
            id = 101,
            name = "register",
            stage = stage,
            bizAgreementIdList = checkedExtraAgreementList,
            torvoVexAgreement = torvoVexAgreement,
            lifecycleId = LifecycleIdHelper.loginLifecycleId
        )
    }

    /**
     * type is null for events that concern no provider, such as page open and close. For risk
     * dialogs it holds 1, 2 or 3.
     */
    private fun reportSignInOptionsUI(
        stage: Int,
        type: Int? = null,
        checkedExtraAgreementList: List<String>? = null,
        torvoVexAgreement: String? = null,
    ) {
        reportEvent(
            id = 1003,
            name = "loginMethod",
            stage = stage,
            eventThirdPartyType = type,
            bizAgreementIdList = checkedExtraAgreementList,
            torvoVexAgreement = torvoVexAgreement,
            lifecycleId = LifecycleIdHelper.loginLifecycleId
        )
    }

    /**
     * Every report path ends here. Only id, name, stage and lifecycleId are required, and every
     * other field defaults to null unless the flow helper passes it.
     */
    private fun reportEvent(
        id: Int,
        name: String,
        stage: Int,
        result: Int? = null,
        eventThirdPartyType: Int? = null,
        captchaType: String? = null,
        errorCode: Int? = null,
        bizAgreementIdList: List<String>? = null,
        riskVerifyType: String? = null,
        torvoVexAgreement: String? = null,
        lifecycleId: String
    ) {
        ReportHandler.reportEvent(
            TorvoVexReportLocalEntity().apply {
                eventId = id
                eventName = name
                // CBodyEntity takes its values by position. result and eventThirdPartyType are
                // both Int?, and the three String? fields sit next to each other, so a reordered
                // argument would silently shift values into the wrong field instead of failing to
                // compile.
                cBody = CBodyEntity(
                    TorvoVexInfo.appId,
                    lifecycleId,
                    stage,
                    result,
                    eventThirdPartyType,
                    ReportHandler.extendedParamProvider?.getParam(),
                    captchaType,
                    errorCode,
                    riskVerifyType,
                    bizAgreementIdList,
                    torvoVexAgreement
                )
            }
        )
    }
}
