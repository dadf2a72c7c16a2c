// Stand-in for the device-fingerprint SDK: only the environments the account SDK maps to.
package com.landaren.platform.sdk.devicefp

enum class Env { DEV_OS, PRE_OS, RELEASE_OS, PTS_OS }
