/*
 * Drives ScanAndUpdateActivity against simulated straps to check what happens once a connection
 * answers. A strap whose manufacturer differs from the default is put on the ignore list, and
 * scanning resumes. A connection that never answers is dropped, and scanning starts again. A strap
 * reporting the newest version is counted as already updated, and then the update-complete screen
 * opens. Every test uses one UpdateSession whose server holds only hr10_3_1.zip, and the session
 * is stopped after each test. Time passes only through idleFor, which advances the main looper's
 * clock.
 */
package com.lanvitix.SensorAlly

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.lanvitix.SensorAlly.Bluetooth.BluetoothOperation
import com.lanvitix.SensorAlly.Bluetooth.BluetoothOperationType
import com.lanvitix.SensorAlly.UI.UpdateCompleteStatusScreen
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J9: the connected strap's Device Information decides; J10: a strap already up to date; the
 * peripheral's operation queue they run on.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    private val session = UpdateSession("hr10_3_1.zip")

    @After
    fun stop() = session.stop()

    @Test
    fun strapOfAnotherMakeIsIgnoredAndScanningResumes() {
        // The same branch takes a strap whose product does not start "10."
        val strap = Strap("C0:FF:EE:00:00:01", -60, manufacturer = "Other")
        val activity = session.connect(strap)

        assertEquals(listOf(strap.address), activity.devicesToIgnore)
        assertFalse(activity.deviceSelected)
        assertTrue(session.service.isInLeScan)

        // The next results still hold the ignored strap; it is not connected again.
        session.idleFor(41)
        // After 41 more seconds of scan results, the device still has only the one gatt from the
        // first connection, so the ignored address was not connected again.
        assertEquals(1, shadowOf(strap.device).bluetoothGatts.size)
    }

    @Test
    fun queueMovesOnAfterAnAcknowledgedWriteAndAResetRerunsNoFinishedStep() {
        val strap = Strap("C0:FF:EE:00:00:01", -60, manufacturer = "Other")
        val activity = session.connect(strap)
        val peripheral = session.service.connectedPeripheral!!

        // Resetting the peripheral's queue and idling must leave the ignore list as it was, with
        // the address once, so no finished step runs a second time.
        peripheral.resetQueue()
        session.idleFor(1)
        assertEquals(listOf(strap.address), activity.devicesToIgnore)

        // The characteristic is given a parent service before it is queued for writing, and its
        // random UUIDs match nothing the strap offers.
        val characteristic = BluetoothGattCharacteristic(UUID.randomUUID(),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(characteristic)
        var nextRan = false
        peripheral.enqueue(BluetoothOperation(BluetoothOperationType.WRITE, characteristic = characteristic, data = byteArrayOf(1)))
        // This NONE operation runs its callback only once the queue has moved past the WRITE, so
        // nextRan turning true within a second shows the queue advanced after the write.
        peripheral.enqueue(BluetoothOperation(BluetoothOperationType.NONE, onTaskComplete = { nextRan = true }))
        session.idleFor(1)
        assertTrue(nextRan)
    }

    @Test
    fun connectionThatNeverAnswersFailsAndScanningResumes() {
        val strap = Strap("C0:FF:EE:00:00:01", -60)
        val activity = session.start(strap)
        // The strap never calls answer(), so a gatt exists but no connection is reported, and
        // scanning is off while the app waits.
        session.idleFor(40)
        assertTrue(strap.connected && !session.service.isInLeScan)

        // Twenty more seconds with no answer end the attempt: deviceSelected clears, the scan
        // restarts and the spinner text returns to Scanning.
        session.idleFor(20)
        assertFalse(activity.deviceSelected)
        assertTrue(session.service.isInLeScan)
        assertEquals(activity.getString(R.string.Scanning), session.text(R.id.progressSpinnerText))
    }

    @Test
    fun strapAlreadyUpToDateIsCountedAndUpdateCompleteOpens() {
        // The product "10.3.1A" gives the installed version "10.3.1", which matches the session's
        // only zip hr10_3_1.zip, so no update is needed.
        val strap = Strap("C0:FF:EE:00:00:01", -60, product = "10.3.1A")
        val activity = session.connect(strap)

        assertEquals(setOf(strap.address), activity.devicesAlreadyUpdated.keys)
        assertEquals("10.3.1", activity.installedVersionString)
        // Two seconds later the last gatt is disconnected, the peripheral holds no BluetoothGatt
        // and a new scan is running.
        session.idleFor(2)
        assertFalse(shadowOf(shadowOf(strap.device).bluetoothGatts.last()).isConnected)
        assertNull(session.service.connectedPeripheral!!.bluetoothGatt)
        assertTrue(session.service.isInLeScan)

        // After 20 more seconds the activity finishes and starts the update-complete screen.
        session.idleFor(20)
        assertTrue(activity.isFinishing)
        assertEquals(UpdateCompleteStatusScreen::class.java.name, TestHost.startedActivity(activity))
    }
}
