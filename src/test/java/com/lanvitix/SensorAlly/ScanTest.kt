/*
 * Checks which strap the scan in ScanAndUpdateActivity picks. A single strap at -60 is connected,
 * and of two straps the one with the higher RSSI wins. Straps at -90 and -95 are only counted,
 * with a prompt to bring the phone close. With no strap in range, the screen gives up and opens
 * NoDeviceUpdatedActivity.
 */
package com.lanvitix.SensorAlly

import com.lanvitix.SensorAlly.UI.NoDeviceUpdatedActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J8: the scan picks the strap to update; J13: no strap within a minute. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {
    /**
     * The default session serves hr10_3_1.zip; each test gets its own session, and its server is
     * stopped afterwards.
     */
    private val session = UpdateSession()

    @After
    fun stop() = session.stop()

    @Test
    fun oneStrapInRangeIsConnected() {
        val strap = Strap("C0:FF:EE:00:00:01", -60)
        session.start(strap)
        // Forty seconds let the scan hand on its results before the connection is checked.
        session.idleFor(40)

        assertTrue(strap.connected)
        assertEquals(strap.address, session.service.connectedPeripheral!!.scanResult.device.address)
    }

    @Test
    fun ofTwoStrapsTheStrongestIsConnected() {
        val weaker = Strap("C0:FF:EE:00:00:01", -80)
        val stronger = Strap("C0:FF:EE:00:00:02", -50)
        session.start(weaker, stronger)
        session.idleFor(40)

        // -50 beats -80, so only the stronger strap gets a gatt.
        assertTrue(stronger.connected)
        assertFalse(weaker.connected)
    }

    @Test
    fun weakStrapsOnlyAskToTouchThePhone() {
        val one = Strap("C0:FF:EE:00:00:01", -90)
        val two = Strap("C0:FF:EE:00:00:02", -95)
        val activity = session.start(one, two)
        session.idleFor(40)

        assertFalse(one.connected || two.connected)
        // found_n_devices is a format string, filled here with the count of two weak straps.
        assertEquals(activity.getString(R.string.found_n_devices).format(2), session.text(R.id.progressSpinnerText))
        assertEquals(activity.getString(R.string.touch_phone_message), session.text(R.id.topMessage))
    }

    @Test
    fun noStrapWithinAMinuteOpensNoDeviceUpdated() {
        val activity = session.start()
        session.idleFor(60)

        assertTrue(activity.isFinishing)
        assertEquals(NoDeviceUpdatedActivity::class.java.name, TestHost.startedActivity(activity))
    }
}
