/*
 * Holds a timeout duration in milliseconds and a runnable that logs the timeout, then passes the
 * bound operation to a callback when the runnable runs.
 */
package com.lanvitix.SensorAlly.Bluetooth

import android.util.Log

class TimeoutHandler( val timeoutDuration: Int)  {

    lateinit var operation: BluetoothOperation
    lateinit var timeoutRunnable: Runnable

    constructor(timeInterval: Int, callback: ((operation : BluetoothOperation) -> Unit)) : this(timeInterval) {
        this.timeoutRunnable = Runnable {
            Log.e("BTLE","TIMEOUT "+operation.type)
            callback(operation)
        }
    }
}
