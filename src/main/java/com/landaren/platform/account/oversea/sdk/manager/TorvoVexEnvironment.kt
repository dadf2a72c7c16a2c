/*
 * Defines six fixed server environments, each a singleton holding five host base strings for API,
 * report, web, box and static-config traffic. Callers pick one object and read its hosts directly,
 * or convert it to a numeric code with toInt or to the device-fingerprint library's Env with
 * toDeviceFpEnv.
 */
package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.sdk.devicefp.Env

sealed class TorvoVexEnvironment(
    val apiHost: String,
    val reportHost: String,
    val webHost: String,
    val boxHost: String,
    val staticConfigHost: String
) {
    object TEST : TorvoVexEnvironment(
        "https://api-test.example",
        "https://log-test.example",
        "https://account-test.example",
        "https://box-dev.example",
        "https://api-test.example"
    )

    object PRE : TorvoVexEnvironment(
        "https://api.example",
        "https://log.example",
        "https://account-pre.example",
        "https://box-pre.example",
        "https://static-pre.example"
    )

    object PROD : TorvoVexEnvironment(
        "https://api.example",
        "https://log.example",
        "https://account.example",
        "https://box.example",
        "https://static.example"
    )
    
    /**
     * UE shares PROD's log, web and box hosts but has its own API and static-config host.
     */
    object UE : TorvoVexEnvironment(
        "https://api-ue.example",
        "https://log.example",
        "https://account.example",
        "https://box.example",
        "https://api-ue.example"
    )

    object PTS : TorvoVexEnvironment(
        "https://api-pts.example",
        "https://log-test.example",
        "https://account.example",
        "https://box-dev.example",
        "https://api-pts.example"
    )

    object SANDBOX : TorvoVexEnvironment(
        "https://api-sandbox.example",
        "https://log.example",
        "https://account-pre.example",
        "https://box-dev.example",
        "https://api-sandbox.example"
    )

    /**
     * Gives each environment a distinct code from 1 to 6; because this when covers a sealed class
     * exhaustively, adding a subtype forces a new branch here.
     */
    fun toInt(): Int {
        return when (this) {
            TEST -> 1
            PRE -> 2
            PROD -> 3
            UE -> 4
            PTS -> 5
            SANDBOX -> 6
        }
    }

    /**
     * This mapping is not one-to-one: TEST and SANDBOX both yield DEV_OS, and PROD and UE both
     * yield RELEASE_OS, so an Env cannot be mapped back to a single environment.
     */
    fun toDeviceFpEnv(): Env {
        return when (this) {
            TEST -> {
                Env.DEV_OS
            }
            PRE -> {
                Env.PRE_OS
            }
            PROD -> {
                Env.RELEASE_OS
            }
            UE -> {
                Env.RELEASE_OS
            }
            PTS -> {
                Env.PTS_OS
            }
            SANDBOX -> {
                Env.DEV_OS
            }
        }
    }
}
