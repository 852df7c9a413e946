package com.lanvitix.SensorAlly

import android.bluetooth.BluetoothAdapter
import com.lanvitix.SensorAlly.Bluetooth.GattServiceUuid
import com.lanvitix.SensorAlly.Extensions.advertisingUuid
import no.nordicsemi.android.support.v18.scanner.ScanRecord
import no.nordicsemi.android.support.v18.scanner.ScanResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J17: the heart-rate service is found in a strap's raw advertising bytes. */
@RunWith(RobolectricTestRunner::class)
class ScanResultExtensionTest {
    private fun uuidsOf(vararg bytes: Int): List<java.util.UUID> {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:01")
        // The library parses the record itself when it converts a platform result; its parser is
        // package-private.
        val parse = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java)
        parse.isAccessible = true
        val record = parse.invoke(null, ByteArray(bytes.size) { bytes[it].toByte() }) as ScanRecord
        return ScanResult(device, record, -60, 0L).advertisingUuid()
    }

    @Test
    fun heartRateStrapAdvertisementGivesHeartRate() {
        assertEquals(listOf(GattServiceUuid.HEART_RATE), uuidsOf(0x02, 0x01, 0x06, 0x03, 0x03, 0x0D, 0x18))
    }

    @Test
    fun otherOrTruncatedAdvertisementsGiveNothing() {
        // Battery service only
        assertEquals(emptyList<Any>(), uuidsOf(0x02, 0x01, 0x06, 0x03, 0x03, 0x0F, 0x18))
        // The heart-rate structure claims more bytes than the record holds
        assertEquals(emptyList<Any>(), uuidsOf(0x02, 0x01, 0x06, 0x05, 0x03, 0x0D, 0x18))
    }
}
