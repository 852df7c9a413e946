/*
 * Describes one queued step for a Bluetooth peripheral: its type, plus an optional GATT
 * characteristic or descriptor, payload, device, scan result, completion callback and timeout. The
 * init block points any supplied TimeoutHandler back at this operation, so the handler can reach
 * the step it guards.
 */
package com.lanvitix.SensorAlly.Bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.SystemClock
import no.nordicsemi.android.support.v18.scanner.ScanResult

class BluetoothOperation(val type: BluetoothOperationType,
                         val characteristic: BluetoothGattCharacteristic? = null,
                         val descriptor: BluetoothGattDescriptor? = null,
                         var data: ByteArray? = null,
                         val writeType: Int = 0,
                         val value: Int = BluetoothProfile.STATE_DISCONNECTED,
                         val device: BluetoothDevice? = null,
                         val waitUntil: Long? = null,
                         val scanResult: ScanResult? = null,
                         val onTaskComplete: ((BluetoothOperation) -> Unit)? = null,
                         val timeout: TimeoutHandler? = null) {

    init {
        timeout?.operation = this
    }

    /**
     * Builds a wait step whose waitUntil is an uptime deadline: waitFor 500 at uptime 10000 gives
     * 10500.
     */
    constructor(type: BluetoothOperationType,
                waitFor: Int)
    :
            this(type = type, waitUntil = SystemClock.uptimeMillis() + waitFor
            )
}
