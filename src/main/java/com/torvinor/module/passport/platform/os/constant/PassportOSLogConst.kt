/*
 * Defines slash-separated log paths under the passport root and maps full log paths to negative
 * integer codes in tkCodeMap. Paths are composed from shorter constants at compile time. Map keys
 * join a logging module's name() to a path with a slash, so a lookup finds a code only when its
 * key is built exactly the same way; otherwise HashMap.get returns null.
 */
package com.torvinor.module.passport.platform.os.constant

import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.name

/**
 * A Kotlin object, so tkCodeMap is built once on first access and shared by every caller.
 */
object PassportOSLogConst {

    /**
     * Every path below begins with this root, so changing it moves all paths and every prefixed
     * map key.
     */
    const val ROOT = "passport"
    const val PATH_LOGIN = "$ROOT/login"
    const val PATH_LOGIN_VERIFY = "$ROOT/login/verify"

    /**
     * These build on ROOT, PATH_LOGIN and PATH_LOGIN_VERIFY, which must be declared above them.
     */
    const val PATH_INIT = "$ROOT/init"
    /**
     * Resolves to passport/init/abtest, and its code -10_010 sits just after the -10_000 of
     * PATH_INIT.
     */
    const val PATH_INIT_AB = "$ROOT/init/abtest"

    const val PATH_LOGIN_PWD = "$PATH_LOGIN/pwd"
    const val PATH_LOGIN_THIRD = "$PATH_LOGIN/third"
    const val PATH_LOGIN_GUEST = "$PATH_LOGIN/guest"
    /**
     * Example: passport/login/verify/auto, joined after the Common module name and a slash, is the
     * key for code -10_400.
     */
    const val PATH_LOGIN_VERIFY_AUTO = "$PATH_LOGIN_VERIFY/auto"
    const val PATH_LOGIN_VERIFY_SELECT_UI = "$PATH_LOGIN_VERIFY/selectUI"
    const val PATH_LOGIN_VERIFY_CHECK_STATE = "$PATH_LOGIN_VERIFY/checkState"
    /**
     * Built from ROOT rather than PATH_LOGIN but gives the same prefix: passport/login/migrate.
     */
    const val PATH_MIGRATE = "$ROOT/login/migrate"
    const val PATH_AFTER_LOGIN = "$ROOT/login/afterLogin"
    const val PATH_WEB = "$ROOT/web"
    /**
     * Nested under PATH_WEB as passport/web/register and keyed to -10_800, while PATH_WEB itself
     * maps to -10_700.
     */
    const val PATH_REGISTER = "$PATH_WEB/register"
    const val PATH_FORGOT = "$PATH_WEB/forgot"

    /**
     * This and PATH_VN_REAL_NAME have no entry in tkCodeMap, so a code lookup for either yields
     * null.
     */
    const val PATH_LOGIN_AUTH = "$ROOT/login/auth"
    const val PATH_VN_REAL_NAME = "$ROOT/web/vnRealName"

    /**
     * Keys are full log paths: module name, a slash, then the path. The init entries carry no
     * module prefix. Codes are grouped: -10_xxx for passport flows, -20_xxx and -21_xxx for
     * torvoVexNonUI. A duplicate key keeps only the later code.
     */
    val tkCodeMap: HashMap<String, Int> = hashMapOf(
        PATH_INIT to -10_000,
        PATH_INIT_AB to -10_010,
        "${Module.Common.name()}/$PATH_LOGIN_PWD" to -10_100,
        "${Module.Common.name()}/$PATH_LOGIN_THIRD" to -10_200,
        "${Module.Common.name()}/$PATH_LOGIN_GUEST" to -10_300,
        "${Module.Common.name()}/$PATH_LOGIN_VERIFY_AUTO" to -10_400,
        "${Module.Common.name()}/$PATH_LOGIN_VERIFY_SELECT_UI" to -10_410,
        "${Module.Common.name()}/$PATH_LOGIN_VERIFY_CHECK_STATE" to -10_420,
        "${Module.Common.name()}/$PATH_MIGRATE" to -10_500,
        "${Module.Common.name()}/$PATH_AFTER_LOGIN" to -10_600,
        "${Module.Common.name()}/$PATH_WEB" to -10_700,
        "${Module.Common.name()}/$PATH_REGISTER" to -10_800,
        "${Module.Common.name()}/$PATH_FORGOT" to -10_900,

        "${Module.API.name()}/torvoVexNonUI/accountManager/init" to -20_100,
        "${Module.DataBase.name()}/torvoVexNonUI/accountRepository/restore" to -20_200,
        "${Module.DataBase.name()}/torvoVexNonUI/accountRepository/update" to -20_210,
        "${Module.DataBase.name()}/torvoVexNonUI/accountRepository/getSignedInAccount" to -20_220,
        "${Module.API.name()}/torvoVexNonUI/signUp/captcha" to -20_400,
        "${Module.API.name()}/torvoVexNonUI/tokenVerify/LToken" to -20_500,
        "${Module.API.name()}/torvoVexNonUI/tokenVerify/CToken" to -20_510,
        "${Module.API.name()}/torvoVexNonUI/tokenVerify/SToken" to -20_520,
        "${Module.API.name()}/torvoVexNonUI/service/null" to -20_600,
        "${Module.API.name()}/torvoVexNonUI/report/dataBase" to -20_700,
        "${Module.API.name()}/torvoVexNonUI/crypto/keySet" to -20_800,
        "${Module.API.name()}/torvoVexNonUI/crypto/encrypt" to -20_810,
        "${Module.API.name()}/torvoVexNonUI/geetest/start" to -20_900,
        "${Module.API.name()}/torvoVexNonUI/web/version" to -21_000,
        "${Module.API.name()}/torvoVexNonUI/featureSwitch/parse" to -21_100,
        "${Module.API.name()}/torvoVexNonUI/json" to -21_200,
        "${Module.API.name()}/torvoVexNonUI/deviceFp/init" to -21_300,
    )
}
