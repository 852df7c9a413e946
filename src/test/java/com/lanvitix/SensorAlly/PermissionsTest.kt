/*
 * Checks BleScanPermissionsScreen's checklist and its Continue button under both permission
 * models. From API 31 on, the screen lists the Bluetooth scan and connect permissions. Below 31,
 * it lists location services and the fine-location permission instead. Every test starts with
 * Bluetooth and location off, and permissions stay ungranted unless the test grants them. The SDK
 * level is faked by writing Build.VERSION.SDK_INT through reflection and is restored after each
 * test. Returning to the screen is simulated by pausing and then resuming it, which the tests
 * expect to move the screen on to the next missing item.
 */
package com.lanvitix.SensorAlly

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import com.lanvitix.SensorAlly.UI.BleScanPermissionsScreen
import com.lanvitix.SensorAlly.UI.ScanAndUpdateActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/** J4–J6: the permissions checklist and its Continue button, on API 31 and above and below 31. */
@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    private val app = TestHost.application
    /**
     * Captured before any test changes the level, so restoreSdk can put back the runner's own
     * value.
     */
    private val sdk = Build.VERSION.SDK_INT

    init {
        TestHost.bindBluetoothService()
        // Both switched off here so each test turns on only what it means to.
        bluetoothOn(false)
        location(false)
    }

    @After
    fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    private fun below31() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    private fun bluetoothOn(on: Boolean) = shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)
    private fun location(on: Boolean) {
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // GPS and network providers change together so location reads as wholly on or off.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
    }
    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    private fun start(): ActivityController<BleScanPermissionsScreen> =
        Robolectric.buildActivity(BleScanPermissionsScreen::class.java).setup()

    private fun BleScanPermissionsScreen.box(id: Int) = findViewById<CheckBox>(id)!!.isChecked
    private fun BleScanPermissionsScreen.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    /**
     * Pause then resume, as when the user comes back from a system dialog or a settings page.
     */
    private fun ActivityController<BleScanPermissionsScreen>.returnToScreen() = pause().resume().get()

    @Test
    fun allGrantedGoesStraightToScanning() {
        TestHost.bluetoothReady()
        val activity = start().get()

        // With everything granted, the screen finishes during setup and starts scanning;
        // continueButton is not found, so the checklist layout was not shown.
        assertTrue(activity.isFinishing)
        assertNull(activity.findViewById(R.id.continueButton))
        assertEquals(ScanAndUpdateActivity::class.java.name, TestHost.startedActivity(activity))
    }

    @Test
    fun checklistShowsStateFrom31On() {
        bluetoothOn(true)
        grant(Manifest.permission.BLUETOOTH_SCAN)
        val activity = start().get()

        // From 31 on, the Bluetooth box follows the adapter being on, scan is ticked and connect
        // is not, and the location rows and the storage row are hidden.
        assertTrue(activity.box(R.id.bluetoothPermissionCheckbox))
        assertTrue(activity.box(R.id.bluetoothScanCheckbox))
        assertTrue(!activity.box(R.id.bluetoothConnectCheckbox))
        assertTrue(activity.shown(R.id.bluetooth_scan_perm) && activity.shown(R.id.bluetooth_connect_perm))
        assertTrue(!activity.shown(R.id.location_box) && !activity.shown(R.id.location_perm) && !activity.shown(R.id.storage))
    }

    @Test
    fun checklistShowsStateBelow31() {
        // Set before start() so the screen builds its checklist for API 30.
        below31()
        bluetoothOn(true)
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = start().get()

        assertTrue(activity.box(R.id.bluetoothPermissionCheckbox))
        // Location providers are off, so the services box stays unticked even though the
        // fine-location permission is granted.
        assertTrue(!activity.box(R.id.locationServicesCheckbox))
        assertTrue(activity.box(R.id.locationPermissionsCheckbox))
        assertTrue(activity.shown(R.id.location_box) && activity.shown(R.id.location_perm))
        assertTrue(!activity.shown(R.id.bluetooth_scan_perm) && !activity.shown(R.id.bluetooth_connect_perm) && !activity.shown(R.id.storage))
    }

    @Test
    fun continueWalksToEachMissingItemFrom31On() {
        val controller = start()
        val activity = controller.get()
        // With nothing granted, the first click requests BLUETOOTH_CONNECT and BLUETOOTH_SCAN
        // together, in that order.
        activity.findViewById<View>(R.id.continueButton)!!.performClick()
        assertArrayEquals(arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)

        // Once both are granted, returning moves on to the enable-Bluetooth request, which is
        // started for a result.
        grant(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        controller.returnToScreen()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)

        // With Bluetooth on, the next return finds nothing missing, so the screen hands over to
        // ScanAndUpdateActivity and finishes itself.
        bluetoothOn(true)
        controller.returnToScreen()
        assertEquals(ScanAndUpdateActivity::class.java.name, TestHost.startedActivity(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun continueWalksToEachMissingItemBelow31() {
        below31()
        val controller = start()
        val activity = controller.get()
        // Below 31 the order is Bluetooth first, then location settings, then the fine-location
        // permission.
        activity.findViewById<View>(R.id.continueButton)!!.performClick()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)

        bluetoothOn(true)
        controller.returnToScreen()
        // Location settings open as a plain activity, not for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        location(true)
        controller.returnToScreen()
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }
}
