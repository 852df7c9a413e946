package com.lanvitix.SensorAlly

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Looper
import android.widget.TextView
import com.lanvitix.SensorAlly.Bluetooth.GattServiceUuid
import com.lanvitix.SensorAlly.UI.ScanAndUpdateActivity
import com.sun.net.httpserver.HttpServer
import java.time.Duration
import java.util.UUID
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A heart-rate strap as the phone's radio sees it, on Robolectric's Bluetooth shadows: it
 * advertises the heart-rate service and, once connected, offers Device Information.
 */
class Strap(val address: String, private val rssi: Int,
            private val manufacturer: String = "Lanvitix", private val product: String = "10.3.1A") {
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)

    /** Advertised to every scan from now on: flags, then the complete 16-bit UUID list 0x180D. */
    fun advertise() = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).addScanResult(
        ScanResult(device, ScanRecord.parseFromBytes(byteArrayOf(2, 1, 6, 3, 3, 0x0D, 0x18)), rssi, 0L))

    val connected get() = shadowOf(device).bluetoothGatts.isNotEmpty()

    /** Accepts the app's connection and answers its Device Information reads. */
    fun answer() {
        val gatt = shadowOf(shadowOf(device).bluetoothGatts.last())
        val info = BluetoothGattService(GattServiceUuid.DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        info.addCharacteristic(readable("00002a29-0000-1000-8000-00805f9b34fb", manufacturer))
        info.addCharacteristic(readable("00002a26-0000-1000-8000-00805f9b34fb", product))
        gatt.addDiscoverableService(info)
        gatt.notifyConnection(address)
    }

    private fun readable(uuid: String, value: String) = BluetoothGattCharacteristic(UUID.fromString(uuid),
        BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ).apply { setValue(value) }
}

/** ScanAndUpdateActivity started as the program joins it, with the firmware stub holding the given zips. */
class UpdateSession(vararg zips: String = arrayOf("hr10_3_1.zip")) {
    val service = TestHost.bindBluetoothService()
    val folder = TestHost.firmwareFolder(*zips)
    val server: HttpServer
    lateinit var screen: ActivityController<ScanAndUpdateActivity>
    lateinit var activity: ScanAndUpdateActivity

    init {
        TestHost.bluetoothReady()
        server = TestHost.startFirmwareServer(folder)
    }

    /** Starts the screen with these straps in range and waits until it scans. */
    fun start(vararg straps: Strap): ScanAndUpdateActivity {
        straps.forEach { it.advertise() }
        screen = Robolectric.buildActivity(ScanAndUpdateActivity::class.java).setup()
        activity = screen.get()
        TestHost.idleUntil { service.isInLeScan }
        return activity
    }

    /** Starts, lets the scan hand on its results, and lets the strap answer the connection. */
    fun connect(strap: Strap): ScanAndUpdateActivity {
        start(strap)
        idleFor(40)
        strap.answer()
        idleFor(1)
        return activity
    }

    fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    fun stop() = server.stop(0)
}
