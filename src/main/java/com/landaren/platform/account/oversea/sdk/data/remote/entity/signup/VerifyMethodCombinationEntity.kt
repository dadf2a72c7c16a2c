package com.landaren.platform.account.oversea.sdk.data.remote.entity.signup

/** One combination of verification methods the server allows for a sign-up. */
class VerifyMethodCombinationEntity
