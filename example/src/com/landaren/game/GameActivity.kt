/*
 * Gives the test run an Activity; granted permission requests delivered to it are relayed with
 * their code, permissions and results untouched.
 */
package com.landaren.game

import android.app.Activity
import com.torvinor.openapi.ComboApplication

/** The stand-in game's one activity; like a game's, it forwards the system's permission results to the SDK. */
class GameActivity : Activity() {
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
        ComboApplication.onRequestPermissionsResult(requestCode, permissions, grantResults)
}
