/*
 * Keeps a short history of debug sign-in accounts in a private SharedPreferences file. Each
 * username key stores its password, and a companion key, time_ plus the username, stores the Long
 * time it was saved. saveAccount first trims old accounts, then writes both entries.
 * getHistoryAccounts and the trimming step both split the stored map by that prefix and sort
 * newest first with the same comparator. Nothing is read or written when the application context
 * is null.
 */
package com.landaren.platform.account.oversea.sdk.debug

import android.content.Context
import android.content.SharedPreferences

import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.manager.callback.ICloseCaptchaFlagProvider

import timber.log.Timber

internal object SignInDebugHelper {

    const val TAG: String = "SignInDebugHelper"
    private const val SP_ACCOUNT_FILE_NAME = "signin_account_debug"
    /**
     * Counts stored entries, not accounts: each account takes two entries, so 20 means 10
     * accounts.
     */
    private const val MAX_SIZE = 20
    private const val PREFIX_TIMESTAMP = "time_"

    var closeCaptchaFlagProvider: ICloseCaptchaFlagProvider? = null
    var enableDebugUtils: Boolean = false

    @JvmStatic
    fun init(closeCaptchaFlagProvider: ICloseCaptchaFlagProvider?, enableDebugUtils: Boolean) {
        this.closeCaptchaFlagProvider = closeCaptchaFlagProvider
        this.enableDebugUtils = enableDebugUtils
    }

    fun saveAccount(username: String, password: String) {
        // The editor is taken first, so a missing application context ends the call before
        // anything is written.
        val account = getAccountSP()?.edit() ?: return
        // Re-saving a username drops its old password and timestamp, so it is written back with a
        // fresh time and sorts first.
        if (getAccountSP()?.contains(username) == true) {
            account.remove(username)
            account.remove(getAccountTimestampKey(username))
            Timber.d("username: $username is already exist, first remove it.")
        }
        // 判断是否超过最大值
        checkAndRemoveRedundant()
        account.putString(username, password)
            .putLong(getAccountTimestampKey(username), System.currentTimeMillis())
            .apply()
        Timber.d("username: $username is added.")
    }

    // 获取最近的登录账号
    fun getHistoryAccounts(): List<DebugAccount> {
        val accounts = arrayListOf<DebugAccount>()
        val tsMap = hashMapOf<String, Long>()
        getAccountSP()?.all?.forEach {
            // Keys with the time_ prefix hold Long save times; every other key is a username
            // holding a String password.
            if (it.key.startsWith(PREFIX_TIMESTAMP)) {
                tsMap[it.key] = it.value as Long
            } else {
                accounts.add(DebugAccount(it.key, it.value as String))
            }
        }
        return accounts.sortedWith(debugAccountComparator(tsMap))
    }

    // 达到最大值后删除多余账号，每个账号加上1个额外的时间戳记录
    // 这里只保留最新的9个账号
    private fun checkAndRemoveRedundant() {
        val sp = getAccountSP() ?: return
        val all = sp.all ?: return
        val accounts = arrayListOf<DebugAccount>()
        val tsMap = hashMapOf<String, Long>()
        // Fewer than 20 entries, that is under 10 accounts, needs no trimming.
        if (all.size < MAX_SIZE) return
        all.forEach {
            if (it.key.startsWith(PREFIX_TIMESTAMP)) {
                tsMap[it.key] = it.value as Long
            } else {
                accounts.add(DebugAccount(it.key, it.value as String))
            }
        }
        val sortedList = accounts.sortedWith(debugAccountComparator(tsMap))
        val editor = sp.edit()
        // The loop starts at 20 / 2 - 1 = 9, so indices 0 to 8, the nine newest accounts, survive;
        // with 10 accounts stored, only the oldest, at index 9, loses both its entries.
        for (index in MAX_SIZE / 2 - 1 until sortedList.size) {
            editor.remove(sortedList[index].username)
            editor.remove(PREFIX_TIMESTAMP + sortedList[index].username)
        }
        editor.apply()
    }

    // 按时间戳倒序，没有时间戳的排在后面
    private fun debugAccountComparator(timeMap: HashMap<String, Long>): (DebugAccount, DebugAccount) -> Int =
        comparator@{ a1, a2 ->
            val time1 = timeMap[getAccountTimestampKey(a1.username)] ?: return@comparator 1
            val time2 = timeMap[getAccountTimestampKey(a2.username)] ?: return@comparator -1
            if (time1 > time2) {
                return@comparator -1
            } else if (time1 < time2) {
                return@comparator 1
            } else {
                return@comparator 0
            }
        }

    private fun getAccountTimestampKey(username: String) = PREFIX_TIMESTAMP + username

    private fun getAccountSP(): SharedPreferences? {
        return TorvoVexInfo.applicationContext?.getSharedPreferences(SP_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE)
    }
}
