package com.landaren.platform.utilities.permissions

/** The tips shown before the system's permission dialog; the default shows none. */
class TipsUIParam
