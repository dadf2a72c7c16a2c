package com.landaren.platform.account.oversea.sdk.manager

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.SignInHistory
import com.landaren.platform.account.oversea.sdk.domain.model.SignInRecord
import com.landaren.platform.account.oversea.sdk.internal.utils.PreferenceUtils
import java.lang.reflect.Type

/**
 * The current account and the sign-in history, kept on the device across starts. The current
 * account is held in memory too; clearing only the memory copy lets the next read restore it.
 */
object AccountManager {
    private object LoginTypeAdapter : JsonSerializer<LoginType>, JsonDeserializer<LoginType> {
        override fun serialize(src: LoginType, type: Type, context: JsonSerializationContext) = JsonPrimitive(src.name)

        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext) =
            LoginType.fromName(json.asString)
    }

    private val gson: Gson = GsonBuilder().registerTypeHierarchyAdapter(LoginType::class.java, LoginTypeAdapter).create()

    private var memoryAccount: Account? = null

    val currentAccount: Account?
        get() = memoryAccount ?: read("current_account", Account::class.java).also { memoryAccount = it }

    val currentAccountInMemory: Account? get() = memoryAccount

    val isSignedIn: Boolean get() = currentAccount != null

    fun updateCurrentAccount(account: Account) {
        memoryAccount = account
        write("current_account", account)
    }

    /** Makes the account current and puts it first in the history, replacing its older entry. */
    fun updateCurrentAccountAndSignInHistory(account: Account) {
        updateCurrentAccount(account)
        saveSignInHistory(listOf(SignInRecord(account, System.currentTimeMillis())) + getSignInHistory().data.filter { it.account.aid != account.aid })
    }

    fun clearCurrentAccountInMemory() {
        memoryAccount = null
    }

    fun clearCurrentAccount() {
        memoryAccount = null
        write("current_account", null)
    }

    fun getSignInHistory(): SignInHistory = read("sign_in_history", SignInHistory::class.java) ?: SignInHistory(emptyList())

    fun saveSignInHistory(records: List<SignInRecord>) = write("sign_in_history", SignInHistory(records.sortedByDescending { it.signInTime }))

    fun removeSignInHistoryByAccount(account: Account) = deleteAccountByAid(account.aid)

    /** Removes the account from the history, and signs it out if it is the current one. */
    fun deleteAccountByAid(aid: String?): Boolean {
        val history = getSignInHistory().data
        if (currentAccount?.aid == aid) clearCurrentAccount()
        saveSignInHistory(history.filter { it.account.aid != aid })
        return history.any { it.account.aid == aid }
    }

    fun deleteAllAccounts(): Boolean {
        clearCurrentAccount()
        saveSignInHistory(emptyList())
        return true
    }

    fun saveLastSignedInUserName(username: String) {
        TorvoVexInfo.applicationContext?.let { PreferenceUtils.putString(it, "last_signed_in_user_name", username) }
    }

    private fun <T> read(key: String, cls: Class<T>): T? = TorvoVexInfo.applicationContext
        ?.let { PreferenceUtils.getString(it, key) }?.let { gson.fromJson(it, cls) }

    private fun write(key: String, value: Any?) {
        TorvoVexInfo.applicationContext?.let { PreferenceUtils.putString(it, key, gson.toJson(value)) }
    }
}
