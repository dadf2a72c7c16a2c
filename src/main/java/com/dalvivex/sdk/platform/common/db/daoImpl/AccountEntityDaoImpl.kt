/*
 * Keeps the device's accounts in a SQLite table of combo_accounts.db, one row per pair of uid and
 * type. Every operation gets the database through a shared helper, which is rebuilt whenever the
 * application context object changes. Queries return rows newest login first, so the first row is
 * the most recent login. saveOrUpdate updates the row that matches the entity's uid and type, or
 * inserts a new one; the other methods count rows, list them, pick the first, or delete by row id.
 */
package com.dalvivex.sdk.platform.common.db.daoImpl

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.dalvivex.sdk.platform.common.db.dao.AccountEntityDao
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.torvinor.openapi.ComboApplication

/** The device's account list (one row per uid and type), newest login first. */
class AccountEntityDaoImpl : AccountEntityDao {
    private class Helper(val context: Context) : SQLiteOpenHelper(context, "combo_accounts.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) = db.execSQL(
            "CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, token TEXT, type INTEGER, " +
                "country TEXT, login_account TEXT, email TEXT, mobile TEXT, identity_card TEXT, email_verify TEXT, " +
                "login_time INTEGER, UNIQUE(uid, type))"
        )

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private companion object {
        /**
         * Shared by every instance and tied to the context it was built with; db() replaces it
         * when ComboApplication reports a different context object.
         */
        private var helper: Helper? = null

        /** The open database of the running application. */
        @Synchronized
        fun db(): SQLiteDatabase = (helper?.takeIf { it.context === ComboApplication.getContext() }
            ?: Helper(ComboApplication.getContext()).also { helper = it }).writableDatabase
    }

    /**
     * Each access calls db(), so every operation fetches the writable database afresh.
     */
    private val db get() = db()

    override fun saveOrUpdate(entity: AccountEntity) {
        val values = ContentValues().apply {
            put("uid", entity.uid); put("token", entity.token); put("type", entity.type); put("country", entity.country)
            put("login_account", entity.loginAccount); put("email", entity.email); put("mobile", entity.mobile)
            put("identity_card", entity.identityCard); put("email_verify", entity.emailVerify); put("login_time", entity.loginTime)
        }
        // The update runs first: when no row has this uid and type, the entity is inserted and
        // gets the new row id (-1 if the insert fails); an update leaves entity.id as it was.
        if (db.update("accounts", values, "uid = ? AND type = ?", arrayOf(entity.uid, entity.type.toString())) == 0) {
            entity.id = db.insert("accounts", null, values)
        }
    }

    fun countByTypes(vararg types: Int): Long = DatabaseUtils.queryNumEntries(db, "accounts", inTypes(types), args(types))

    fun getAllByTypesOrderByLoginTime(vararg types: Int): List<AccountEntity>? = query(inTypes(types), args(types))

    fun getFirstAccountEntityByTypes(vararg types: Int): AccountEntity? = query(inTypes(types), args(types), "1").firstOrNull()

    fun getFirstAccountEntity(): AccountEntity? = query(null, null, "1").firstOrNull()

    fun deleteById(id: Long) {
        db.delete("accounts", "id = ?", arrayOf(id.toString()))
    }

    /**
     * Makes one placeholder per type: types 4, 5, 6 give "type IN (?, ?, ?)", with args "4", "5",
     * "6" from args().
     */
    private fun inTypes(types: IntArray) = "type IN (${types.joinToString { "?" }})"

    private fun args(types: IntArray) = Array(types.size) { types[it].toString() }

    /**
     * The cursor is read until moveToNext fails, and use closes it even when reading throws.
     */
    private fun query(where: String?, args: Array<String>?, limit: String? = null): List<AccountEntity> =
        db.query("accounts", null, where, args, null, null, "login_time DESC", limit).use { c ->
            generateSequence { if (c.moveToNext()) entity(c) else null }.toList()
        }

    /**
     * A null token comes back as "", while the other text columns stay null.
     */
    private fun entity(c: Cursor) = AccountEntity(
        c.getString(c.getColumnIndexOrThrow("uid")), c.getString(c.getColumnIndexOrThrow("token")) ?: "",
        c.getInt(c.getColumnIndexOrThrow("type")), c.getString(c.getColumnIndexOrThrow("country")),
        c.getString(c.getColumnIndexOrThrow("login_account")), c.getString(c.getColumnIndexOrThrow("email")),
        c.getString(c.getColumnIndexOrThrow("mobile")), c.getString(c.getColumnIndexOrThrow("identity_card")),
        c.getString(c.getColumnIndexOrThrow("email_verify")), c.getLong(c.getColumnIndexOrThrow("login_time")),
        c.getLong(c.getColumnIndexOrThrow("id")),
    )
}
