/*
 * Exercises the headset module through ComboApplication's string interface. invokeReturn answers
 * at once, while invoke sends JSON lines to the receiver that start installs, which collects them
 * in lines. Robolectric shadows fake the audio outputs and the Bluetooth permission. The tests
 * check the output port type, the permission request through the game activity and the settings
 * dialog, and the notifications produced by broadcasts about headset changes. start also resets
 * HeadsetStatusReceiver.hasRegister, so registration state from an earlier test does not carry
 * over.
 */
package com.torvinor.module.headset.bluetooth

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import com.landaren.game.GameActivity
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HeadsetBluetoothModuleTest {
    private val lines = mutableListOf<JSONObject>()
    private val app = RuntimeEnvironment.getApplication()
    private val bt = Manifest.permission.BLUETOOTH_CONNECT

    @Before
    fun start() {
        ComboApplication.setReceiver { lines.add(JSONObject(it)) }
        HeadsetStatusReceiver.hasRegister = false
    }

    /**
     * A synchronous call with no arguments. The returned text is the answer.
     */
    private fun sync(fn: String) = ComboApplication.invokeReturn("headset", fn, null)

    /**
     * The data of callback lines only, in order of arrival.
     */
    private fun answers() = lines.filter { it.getString("type") == "callback" }.map { it.getString("data") }

    /**
     * The data of output_port_type_change notifications, with callback lines skipped.
     */
    private fun notifies() = lines.filter { it.optString("event") == "output_port_type_change" }.map { it.getString("data") }

    /**
     * Replaces the audio manager's output list with one device for each given type.
     */
    private fun outputs(vararg types: Int) = shadowOf(app.getSystemService(AudioManager::class.java))
        .setOutputDevices(types.map { AudioDeviceInfoBuilder.newBuilder().setType(it).build() })

    /**
     * Runs the main-looper tasks due within millis. Zero runs only the tasks already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun outputTypeIsHeadphonesWithAWiredOrBluetoothOutput() {
        shadowOf(app).grantPermissions(bt)
        outputs(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
        // The speaker alone gives speaker. Adding wired headphones or a Bluetooth A2DP device
        // gives headphones.
        assertEquals("speaker", sync("get_output_port_type"))
        outputs(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
        assertEquals("headphones", sync("get_output_port_type"))
        outputs(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
        // The asynchronous form answers through a callback line with id 1.
        ComboApplication.invoke("headset", "get_output_port_type", null, 1)
        assertEquals(listOf("headphones"), answers())
    }

    @Test
    fun permissionCheckGatesTheOutputTypeAndUnknownNamesAnswerMinusTen() {
        outputs(AudioDeviceInfo.TYPE_WIRED_HEADSET)
        // Without the permission the check answers false, and even a wired headset reads as
        // speaker.
        assertEquals("false", sync("head_set_bluetooth_permission_open"))
        assertEquals("speaker", sync("get_output_port_type"))
        shadowOf(app).grantPermissions(bt)
        ComboApplication.invoke("headset", "head_set_bluetooth_permission_open", null, 1)
        ComboApplication.invoke("headset", "no_such", null, 2)
        assertEquals("true", lines[0].getString("data"))
        // An unknown name answers ret -10. request_head_set_permission is not served synchronously
        // and gives the same -10.
        assertEquals(-10, lines[1].getInt("ret"))
        assertEquals("-10", JSONObject(sync("request_head_set_permission")).getString("ret"))
    }

    /** The game asks while the permission is off; the SDK asks the system through the game's activity. */
    private fun request(): Activity {
        // The request goes through the game's activity, so one is built first.
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        ComboApplication.invoke("headset", "request_head_set_permission", null, 7)
        val asked = shadowOf(activity).lastRequestedPermission
        // The system must be asked for BLUETOOTH_CONNECT alone, with the handler's request code,
        // which permissionResult later reports back.
        assertEquals(HeadsetBluetoothHandler.BLUETOOTH_PERMISSION_REQUEST_CODE, asked.requestCode)
        assertEquals(listOf(bt), asked.requestedPermissions.toList())
        return activity
    }

    /**
     * Delivers the system's answer the way ComboApplication receives it from the activity.
     */
    private fun permissionResult(result: Int) = ComboApplication.onRequestPermissionsResult(
        HeadsetBluetoothHandler.BLUETOOTH_PERMISSION_REQUEST_CODE, arrayOf(bt), intArrayOf(result)
    )

    @Test
    fun requestGrantedAnswersZero() {
        request()
        // The app gets the grant as well, as the system would apply it before reporting.
        shadowOf(app).grantPermissions(bt)
        permissionResult(PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf("0"), answers())
    }

    @Test
    fun requestDeniedOffersTheSettingsPageAndAnswersTwo() {
        val activity = request()
        // A denial shows the tip dialog. Its positive button opens the app-details settings page
        // for a result, and a cancelled return answers 2.
        permissionResult(PackageManager.PERMISSION_DENIED)
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(app.resources.getIdentifier("combo_bluetooth_permission_user_tip", "string", app.packageName)),
            shadowOf(dialog).message)
        assertEquals("Go to Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        ComboApplication.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("2"), answers())

        // A second denial, closed with the negative button, also answers 2.
        request()
        permissionResult(PackageManager.PERMISSION_DENIED)
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf("2", "2"), answers())
    }

    @Test
    fun upToApi30ThePermissionCountsAsGrantedAndARequestAnswersZeroAtOnce() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to 30 and restored in finally so the static field cannot leak into later
        // tests. At 30 the check answers true, and the request answers 0 without asking the
        // system.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            assertEquals("true", sync("head_set_bluetooth_permission_open"))
            ComboApplication.invoke("headset", "request_head_set_permission", null, 1)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertEquals(listOf("0"), answers())
    }

    @Test
    fun headsetChangesAreNotifiedOncePerChange() {
        shadowOf(app).grantPermissions(bt)
        outputs(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
        assertEquals("speaker", sync("get_output_port_type"))
        // Runs the due looper tasks after each broadcast, so its handler has already acted.
        fun send(intent: Intent) = app.sendBroadcast(intent).also { idle() }
        val plug = Intent(Intent.ACTION_HEADSET_PLUG)
        send(plug.putExtra("state", 1))
        // The plug event is sent again, followed by an A2DP connect. Neither changes the type, so
        // there is still one headphones notification.
        send(plug)
        send(Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED))
        assertEquals(listOf("headphones"), notifies())
        // An unplug is reported only after a delay: there is nothing after 2900 ms, and speaker
        // arrives by 3000 ms.
        send(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        idle(2900)
        assertEquals(1, notifies().size)
        idle(100)
        assertEquals(listOf("headphones", "speaker"), notifies())
        // A headset connect and then becoming noisy each notify at once, without that delay.
        send(Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED))
        send(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        assertEquals(listOf("headphones", "speaker", "headphones", "speaker"), notifies())
    }
}
