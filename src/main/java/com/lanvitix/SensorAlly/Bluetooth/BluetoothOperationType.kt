/*
 * Kinds of queued Bluetooth operation steps, from connecting to reading and writing.
 */
package com.lanvitix.SensorAlly.Bluetooth

enum class BluetoothOperationType {
    NONE,
    CONNECT,
    DISCOVER_SERVICES,
    DISCONNECT_GATT,
    CLOSE_GATT,
    WRITE,
    READ
}
