/*
 * Stores an account record, updating the matching one or adding it.
 */
package com.dalvivex.sdk.platform.common.db.dao

import com.dalvivex.sdk.platform.entity.AccountEntity

interface AccountEntityDao {
    fun saveOrUpdate(entity: AccountEntity)
}
