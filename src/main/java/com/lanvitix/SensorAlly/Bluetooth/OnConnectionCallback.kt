/*
 * Reports the outcome of a peripheral connection, with vendor and product strings on success.
 */
package com.lanvitix.SensorAlly.Bluetooth

interface OnConnectionCallback {
    fun onConnected(peripheral : LanvitixBluetoothPeripheral, vendor: String, product: String)
    fun onConnectionFailed()
}
