/*
 * Follows a strap reporting 10.2.9A along the update path. The app downloads hr10_3_1.zip into
 * filesDir unless the file is already there, and then starts DfuService with the strap's address
 * and the file's URI. After that it reacts to local broadcasts of progress, completion and errors.
 * awaitDfuStart polls the queue of started services, because the download comes from a real
 * server. dfu() sends the same kind of broadcasts the DFU library's service sends. Each test
 * builds its own session, strap and captured intent, and the server is stopped afterwards.
 */
package com.lanvitix.SensorAlly

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanvitix.SensorAlly.Bluetooth.DfuService
import com.lanvitix.SensorAlly.UI.NoDeviceUpdatedActivity
import com.lanvitix.SensorAlly.UI.UpdateCompleteStatusScreen
import java.io.File
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * J11: an older strap downloads the zip and starts the update; J12: the DFU's progress as the
 * library broadcasts it; J16.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Two zips, so hr10_3_1 is the newest and the strap's 10.2.9 counts as older.
     */
    private val session = UpdateSession("hr10_2_9.zip", "hr10_3_1.zip")
    private val strap = Strap("C0:FF:EE:00:00:01", -60, product = "10.2.9A")
    private var dfuStart: Intent? = null

    @After
    fun stop() = session.stop()

    private fun awaitDfuStart(): Intent {
        TestHost.idleUntil {
            // nextStartedService removes each intent it returns, so the DfuService intent is kept
            // in dfuStart once found and later polls reuse it; other started services are skipped.
            dfuStart = dfuStart ?: generateSequence { shadowOf(TestHost.application).nextStartedService }
                .firstOrNull { it.component?.className == DfuService::class.java.name }
            dfuStart != null
        }
        return dfuStart!!
    }

    private fun updateStarted(): Activity {
        session.connect(strap)
        awaitDfuStart()
        return session.activity
    }

    /** What the DFU library's service broadcasts while it works. */
    private fun dfu(action: String, data: Int) {
        // A local broadcast carrying the strap's address and an integer in EXTRA_DATA; idleFor(0)
        // then runs its delivery to receivers on the main looper.
        LocalBroadcastManager.getInstance(session.activity).sendBroadcast(Intent(action)
            .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, strap.address)
            .putExtra(DfuBaseService.EXTRA_DATA, data))
        session.idleFor(0)
    }

    @Test
    fun olderStrapDownloadsTheZipAndStartsDfu() {
        val activity = updateStarted()
        // The download lands in filesDir under the zip's own name, and its bytes must equal the
        // served file's.
        val zip = File(activity.filesDir, "hr10_3_1.zip")

        assertEquals(strap.address, dfuStart!!.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        assertEquals(Uri.fromFile(zip), dfuStart!!.getParcelableExtra<Uri>(DfuBaseService.EXTRA_FILE_URI))
        assertArrayEquals(File(session.folder, zip.name).readBytes(), zip.readBytes())
    }

    @Test
    fun zipAlreadyThereIsNotDownloadedAgain() {
        val zip = File(TestHost.application.filesDir, "hr10_3_1.zip")
        // Three bytes unlike the served zip; finding them unchanged afterwards shows nothing was
        // downloaded over them.
        zip.writeBytes(byteArrayOf(1, 2, 3))
        updateStarted()

        assertArrayEquals(byteArrayOf(1, 2, 3), zip.readBytes())
    }

    @Test
    fun failedDownloadKeepsNoZipAndRetries() {
        val activity = session.start(strap)
        // The served zip is deleted after the version check has succeeded but before connecting,
        // so only the download fails.
        File(session.folder, "hr10_3_1.zip").delete()
        session.idleFor(40)
        strap.answer()
        val retrying = activity.getString(R.string.something_went_wrong_retrying)
        TestHost.idleUntil { session.text(R.id.bottomMessage) == retrying }

        // No partial file is left in filesDir after the failed download.
        assertFalse(File(activity.filesDir, "hr10_3_1.zip").exists())
    }

    @Test
    fun leavingAndReturningDuringTheUpdateDoesNotScanAgain() {
        updateStarted()
        // On resume, deviceSelected stays set and no new scan starts while the DFU is under way.
        session.screen.pause().resume()

        assertTrue(session.activity.deviceSelected)
        assertFalse(session.service.isInLeScan)
    }

    @Test
    fun progressShowsAsPercentAndCompletionOpensUpdateComplete() {
        val activity = updateStarted()
        dfu(DfuBaseService.BROADCAST_PROGRESS, 50)
        // Progress 50 is shown as a number followed by " %"; after 60 idle seconds and no new
        // broadcast, the text reads 71 %.
        assertTrue(session.text(R.id.progressSpinnerText).endsWith(" %"))
        session.idleFor(60)
        assertEquals("71 %", session.text(R.id.progressSpinnerText))

        // PROGRESS_COMPLETED opens the update-complete screen.
        dfu(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED)
        assertEquals(UpdateCompleteStatusScreen::class.java.name, TestHost.startedActivity(activity))
    }

    @Test
    fun errorsRetryUntilTheFourthRetryOpensNoDeviceUpdated() {
        val activity = updateStarted()
        // The first error shows the retrying message and restarts the scan.
        dfu(DfuBaseService.BROADCAST_ERROR, 133)
        assertEquals(activity.getString(R.string.something_went_wrong_retrying), session.text(R.id.bottomMessage))
        assertTrue(session.service.isInLeScan)

        // After four errors in all, no activity has been started; the fifth error opens
        // NoDeviceUpdatedActivity.
        repeat(3) { dfu(DfuBaseService.BROADCAST_ERROR, 133) }
        assertNull(shadowOf(activity).nextStartedActivity)
        dfu(DfuBaseService.BROADCAST_ERROR, 133)
        assertEquals(NoDeviceUpdatedActivity::class.java.name, TestHost.startedActivity(activity))
    }

    @Test
    fun fileErrorShowsDownloadErrorDialog() {
        val activity = updateStarted()
        // ERROR_FILE_ERROR brings up a dialog titled with download_error.
        dfu(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_FILE_ERROR)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.download_error), shadowOf(dialog).title.toString())
    }

    @Test
    fun dfuNotificationOpensUpdateComplete() {
        // The method is reached by reflection, with access forced, and called on a plain
        // DfuService instance.
        val target = DfuService::class.java.getDeclaredMethod("getNotificationTarget")
        target.isAccessible = true
        assertEquals(UpdateCompleteStatusScreen::class.java, target.invoke(DfuService()))
    }
}
