package com.landaren.astrolabe.core.info

/** A plugin's config from the APM back end; the base carries no field. */
open class ACCBaseConfig
