/*
 * Holds GATT service UUIDs as companion constants, parsed once when the companion is initialised;
 * knownServices uses only HEART_RATE.
 */
package com.lanvitix.SensorAlly.Bluetooth

import java.util.UUID

class GattServiceUuid {
    companion object {
        val HEART_RATE: UUID = UUID.fromString("0000180D-0000-1000-8000-00805F9B34FB")
        val DEVICE_FIRMWARE_UPDATE: UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123")
        val BATTERY: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        val DEVICE_INFORMATION: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
    }
}
