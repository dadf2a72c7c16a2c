package com.dalvivex.sdk.platform.common.mvp

/** A screen's model: its server calls. */
interface BaseMvpModel
