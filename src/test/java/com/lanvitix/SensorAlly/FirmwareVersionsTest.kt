/*
 * Checks how ScanAndUpdateActivity learns the newest firmware from the stub server. When hr10 zips
 * are present, it takes major and minor from the newest file name, builds the download URL and
 * starts scanning. When there is no usable answer or no server at all, it shows the check-internet
 * dialog, whose positive button asks again. The app finds the server through the sensorally.server
 * system property, which each test sets before building the activity. Real HTTP answers arrive off
 * the main thread, so the tests wait with idleUntil rather than a fixed idle.
 */
package com.lanvitix.SensorAlly

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.TextView
import com.lanvitix.SensorAlly.UI.ScanAndUpdateActivity
import com.lanvitix.SensorAlly.TestHost.addZip
import com.lanvitix.SensorAlly.TestHost.idleUntil
import com.sun.net.httpserver.HttpServer
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J7: the newest firmware version comes from the server, or the check-internet dialog shows. */
@RunWith(RobolectricTestRunner::class)
class FirmwareVersionsTest {
    private var server: HttpServer? = null
    private val service = TestHost.bindBluetoothService()

    @Before
    fun bluetooth() = TestHost.bluetoothReady()

    /**
     * server is still null when a test never started one; the elvis yields Unit so the method
     * keeps a Unit type.
     */
    @After
    fun stop() = server?.stop(0) ?: Unit

    @Test
    fun newestVersionArrivesAndScanningStarts() {
        server = TestHost.startFirmwareServer(TestHost.firmwareFolder("hr10_2_9.zip", "hr10_3_1.zip"))
        val activity = Robolectric.buildActivity(ScanAndUpdateActivity::class.java).setup().get()

        idleUntil { activity.firmwareVersion != null }
        val version = activity.firmwareVersion!!
        // Of hr10_2_9.zip and hr10_3_1.zip, the newer is chosen: major 3, minor 1, and the URL is
        // the server's /firmware/ path followed by that file name.
        assertEquals(3, version.major)
        assertEquals(1, version.minor)
        assertEquals("http://127.0.0.1:${server!!.address.port}/firmware/hr10_3_1.zip", version.url)
        assertTrue(service.isInLeScan)
        assertEquals(activity.getString(R.string.Scanning),
            activity.findViewById<TextView>(R.id.progressSpinnerText)!!.text.toString())
    }

    @Test
    fun answerWithoutHeartRateFirmwareShowsDialogAndTryAgainAsksAgain() {
        // An empty folder makes the server answer with no hr10 zip, and the app treats that answer
        // like a failed check.
        val folder = TestHost.firmwareFolder()
        server = TestHost.startFirmwareServer(folder)
        val activity = Robolectric.buildActivity(ScanAndUpdateActivity::class.java).setup().get()

        val dialog = awaitCheckInternetDialog(activity)
        // hr10_4_0.zip is added while the dialog is open, so the major of 4 can only come from the
        // retried request.
        addZip(folder, "hr10_4_0.zip")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.firmwareVersion != null }
        assertEquals(4, activity.firmwareVersion!!.major)
    }

    @Test
    fun noServerShowsDialogAndTryAgainAsksAgain() {
        // Binding port 0 and closing the socket gives a port that is free but unanswered, so the
        // first request cannot connect.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("sensorally.server", "http://127.0.0.1:$port")
        val activity = Robolectric.buildActivity(ScanAndUpdateActivity::class.java).setup().get()

        val dialog = awaitCheckInternetDialog(activity)
        // The server starts on that same port only after the dialog shows, so only the Try Again
        // request reaches it; hr10_1_5 gives minor 5.
        server = TestHost.startFirmwareServer(TestHost.firmwareFolder("hr10_1_5.zip"), port)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.firmwareVersion != null }
        assertEquals(5, activity.firmwareVersion!!.minor)
    }

    private fun awaitCheckInternetDialog(activity: ScanAndUpdateActivity): AlertDialog {
        // Waits for the dialog to be showing, not merely created, because the failure is reported
        // from a network thread.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.check_internet_conn),
            shadowOf(dialog).title.toString())
        return dialog
    }
}
