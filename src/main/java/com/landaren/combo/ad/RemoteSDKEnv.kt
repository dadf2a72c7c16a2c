package com.landaren.combo.ad

/** Marks an Int that holds the environment the game sets (`all` `set_environment`). */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class RemoteSDKEnv
