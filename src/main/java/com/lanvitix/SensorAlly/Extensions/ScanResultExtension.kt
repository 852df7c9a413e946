package com.lanvitix.SensorAlly.Extensions

import com.lanvitix.SensorAlly.Bluetooth.GattServiceUuid

import java.util.ArrayList
import java.util.UUID

import no.nordicsemi.android.support.v18.scanner.ScanResult

// Walks the advertising data structures (length, type, data) and collects known service UUIDs
fun ScanResult.advertisingUuid(): ArrayList<UUID> {
    // With no scan record or no raw bytes, the result is an empty list.
    val advertisingUuids = ArrayList<UUID>()
    if (scanRecord == null || scanRecord!!.bytes == null) return advertisingUuids
    val loopBytes: ByteArray = scanRecord!!.bytes!!
    var i = 0
    while (i < loopBytes.size) {
        var len = loopBytes[i++]
        // A zero length, a zero type byte, or a length byte at the very end stops the walk.
        if (len == 0x00.toByte() || i >= loopBytes.size || loopBytes[i++] == 0x00.toByte()) {
            break
        }
        // The length includes the type byte, so one is removed. A structure running past the array
        // stops the walk.
        len--
        if (len < 0 || i + len > loopBytes.size) {
            break
        }
        i += len
        // The structure from its type byte on: type, then data.
        val extensionBytes = loopBytes.copyOfRange(i - len - 1, i)
        // Only this three-byte pattern at the start is recognized (type 0x03, a complete list of
        // 16-bit service UUIDs, whose first UUID is 0x180D little-endian), and it adds HEART_RATE.
        if(extensionBytes.size >= 3 && extensionBytes[0] == 0x03.toByte() && extensionBytes[1] == 0x0D.toByte() && extensionBytes[2] == 0x18.toByte()){
            advertisingUuids.add(GattServiceUuid.HEART_RATE)
        }

    }
    return advertisingUuids
}
