package com.lanvitix.SensorAlly.Bluetooth

/**
 * onConnected receives the Device Information strings, which are "" when not read.
 */
interface OnConnectionCallback {
    fun onConnected(device : LanvitixBluetoothPeripheral, vendor: String, product: String)
    fun onConnectionFailed()
}
