/*
 * Runs GATT operations for one peripheral one at a time and acts as its own GATT callback. enqueue
 * adds a BluetoothOperation to a FIFO queue under the service's lock and posts nextRequest on
 * taskHandler. nextRequest starts the head operation only when none is in progress, and it arms
 * that operation's timeout. Each GATT callback finishes the current operation only when its type
 * matches, by calling complete. complete cancels the timeout, runs onTaskComplete and posts
 * nextRequest again. A successful service discovery queues reads of the device information
 * characteristics, then a no-op whose completion hands vendor and product to onConnectionCallback.
 */
package com.lanvitix.SensorAlly.Bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import no.nordicsemi.android.support.v18.scanner.ScanResult
import java.util.LinkedList
import java.util.UUID

class LanvitixBluetoothPeripheral( val service : BluetoothService, var scanResult : ScanResult, var onConnectionCallback : (OnConnectionCallback)) : BluetoothGattCallback() {

    var bluetoothGatt : BluetoothGatt? = null
    /**
     * This is an empty string until connectGatt has returned a GATT object, and again after
     * CLOSE_GATT clears it.
     */
    fun address() : String = bluetoothGatt?.device?.address ?:""

    val taskHandler : Handler = service.taskHandler
    val lock: Any = service.lock

    /**
     * Pending operations are guarded by lock. The head stays queued while it waits for waitUntil
     * and is removed only when it starts.
     */
    val operationQueue = LinkedList<BluetoothOperation>()

    var currentBluetoothOperation : BluetoothOperation? = null
    /**
     * This is true from the moment an operation becomes current until complete or resetQueue
     * clears it. While it is true, no other queued operation starts.
     */
    var isOperationInProgress : Boolean = false
    var isConnected : Boolean = false

    /**
     * Every operation type finishes here. The timeout is cancelled first so it cannot fire on an
     * operation that has already ended. Posting nextRequest starts the next operation on the
     * handler instead of inside the GATT callback.
     */
    private fun complete(operation: BluetoothOperation){
        operation.timeout?.let {
            taskHandler.removeCallbacks(it.timeoutRunnable)
        }
        isOperationInProgress = false
        currentBluetoothOperation = null
        operation.onTaskComplete?.invoke(operation)
        taskHandler.post(nextRequest)
    }

    /**
     * This is assigned in init because the runnable removes and re-posts itself through this
     * reference.
     */
    lateinit var nextRequest : Runnable
    var vendor : String = ""
    var productId: String = ""

    init{
        this.nextRequest = this.createNextRequestRunnable()
    }

    // Runs the first queued operation unless another one is still in progress
    private fun createNextRequestRunnable(): Runnable {

        return Runnable {
            // Drops any other pending posts of this runnable, so several enqueue calls collapse
            // into one pass.
            taskHandler.removeCallbacks(nextRequest)
            synchronized(lock){
                if (operationQueue.size == 0) return@Runnable
                val bluetoothOperation = operationQueue.first
                // The head can equal the current operation only when waitUntil below deferred it,
                // and only then does this check let it through while an operation is in progress.
                if (isOperationInProgress && bluetoothOperation != currentBluetoothOperation) return@Runnable
                this.currentBluetoothOperation = bluetoothOperation
                isOperationInProgress = true

                // waitUntil is an uptimeMillis instant. For example, with waitUntil 500 ms ahead,
                // this runnable is reposted for that time. Because the head is already marked
                // current, other operations stay blocked meanwhile.
                bluetoothOperation.waitUntil?.let {
                    if (SystemClock.uptimeMillis() < it) {
                        taskHandler.postAtTime(nextRequest, it)
                        return@Runnable
                    }
                }
                operationQueue.removeFirst()

                Log.i("BTLE","Operation = "+bluetoothOperation.type)

                // The timeout is armed before the GATT call, so a callback that never arrives
                // still leads to the timeout callback after timeoutDuration ms.
                bluetoothOperation.timeout?.let {
                    taskHandler.postDelayed(it.timeoutRunnable, it.timeoutDuration.toLong())
                }
                when (bluetoothOperation.type) {
                    BluetoothOperationType.NONE -> {
                        // NONE completes at once, so its onTaskComplete runs right after
                        // everything queued before it has finished.
                        complete(bluetoothOperation)
                    }
                    BluetoothOperationType.DISCOVER_SERVICES -> {
                        bluetoothGatt?.let {
                            Log.i("BTLE","Calling discover services")
                            it.discoverServices()
                        }
                    }
                    BluetoothOperationType.CONNECT -> {
                        bluetoothOperation.device?.let{
                            Log.i("BTLE","Calling connect gatt")
                            // Callbacks arrive on this object. The returned GATT is stored so the
                            // disconnect branch of onConnectionStateChange can match it.
                            bluetoothGatt = it.connectGatt(service, false, this)
                        }
                    }
                    BluetoothOperationType.DISCONNECT_GATT -> {
                        if (bluetoothGatt != null){
                            Log.i("BTLE", "Disconecting Gatt")
                            bluetoothGatt?.disconnect()
                        }else
                        {
                            complete(bluetoothOperation)
                        }
                    }
                    BluetoothOperationType.CLOSE_GATT -> {
                        if (bluetoothGatt != null){
                            Log.i("BTLE", "Closing Gatt")
                            bluetoothGatt?.close()
                            bluetoothGatt = null
                            // close produces no GATT callback, so completion is posted one second
                            // later. isOperationInProgress stays true for that second, holding
                            // back the next operation.
                            taskHandler.postDelayed( {complete(bluetoothOperation)}, 1000L )

                        }else
                        {
                            complete(bluetoothOperation)
                        }
                    }
                    BluetoothOperationType.READ -> {
                        bluetoothOperation.characteristic?.let {
                            readCharacteristic(it)
                        }
                    }
                    BluetoothOperationType.WRITE -> {
                        val characteristic = bluetoothOperation.characteristic
                        val data = bluetoothOperation.data
                        if (characteristic != null && data != null) {
                            // The value and write type are set on the characteristic itself, and
                            // writeCharacteristic then sends it.
                            characteristic.value = data
                            characteristic.writeType = bluetoothOperation.writeType
                            writeCharacteristic(characteristic)
                        }
                    }
                }
            }
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {

        Log.i("BTLE","On Connection State Changed status="+status+" state="+newState)

        // Only a successful transition to connected completes a CONNECT operation. Any other
        // current operation is left running.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {

            currentBluetoothOperation?.let {
                if (it.type == BluetoothOperationType.CONNECT) {
                    complete(it)
                } else
                    Log.e("BTLE", "On connection state changed to connected when not in connect state")
            }

        }else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == bluetoothGatt) {

            // A disconnection is accepted only for the stored GATT, whatever its status, and it
            // completes only a pending DISCONNECT_GATT.
            currentBluetoothOperation?.let {
                if (it.type == BluetoothOperationType.DISCONNECT_GATT) {
                    complete(it)
                } else
                    Log.e("BTLE", "Got connection closed event but did not issue a disconnect")
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        if (gatt != null && status == BluetoothGatt.GATT_SUCCESS) {
            gatt.services?.forEach { service ->
                Log.i("BTLE"," Service UUID = " + service.uuid)

                // Each characteristic of the device information service gets its own READ.
                // Manufacturer name fills vendor, and every other characteristic overwrites
                // productId, so productId holds whichever of those reads completes last.
                if (service.uuid == GattServiceUuid.DEVICE_INFORMATION) //device information
                {
                    val characteristics = service.characteristics
                    characteristics.forEach { characteristic ->
                        val processFunction : ((BluetoothOperation) -> Unit)
                        if (characteristic.uuid == UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb")) //manufacturer name
                            // The bytes are decoded as UTF-8, and null data yields an empty
                            // string.
                            processFunction = {vendor = it.data?.toString(Charsets.UTF_8) ?: ""}
                        else
                            processFunction = {productId = it.data?.toString(Charsets.UTF_8) ?: ""}


                        enqueue(BluetoothOperation(type = BluetoothOperationType.READ, characteristic = characteristic, device = gatt.device,
                                timeout = TimeoutHandler(10000) {
                                    Log.i("BTLE","Read device info timeout")
                                    complete(it)
                                },
                                onTaskComplete = processFunction))
                        }

                    // This no-op is queued after the reads, so it starts only once they have all
                    // completed and onConnected sees the final vendor and productId. Without a
                    // device information service it is never queued, and this class does not call
                    // onConnected.
                    enqueue(BluetoothOperation(type = BluetoothOperationType.NONE,
                            onTaskComplete = {
                                Log.i("BTLE","Have vendor and product "+vendor+" "+productId)
                                onConnectionCallback.onConnected(this, vendor, productId)
                            }))

                }
            }
            // This is set only after a successful discovery. readCharacteristic and
            // writeCharacteristic refuse to act before then.
            this.isConnected = true
            // The reads queued above wait behind the current DISCOVER_SERVICES operation and start
            // once it completes here.
            currentBluetoothOperation?.let {
                if (it.type == BluetoothOperationType.DISCOVER_SERVICES) {
                    complete(it)
                }else
                    Log.e("BTLE","Got services discovered callback when we were not waiting for it")
            }
        }else{
            Log.e("BTLE", "onServicesDiscovered with no peripheral or no success "+status)
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {

        characteristic?.let {
            // Only a non-null value completes the read, and that value is copied into the
            // operation's data before onTaskComplete sees it. The status is not checked.
            if (it.value != null){
                currentBluetoothOperation?.let{
                    if (it.type == BluetoothOperationType.READ) {
                        it.data = characteristic.value
                        complete(it)
                    }else
                        Log.e("BTLE","Got onCharicteristicRead but was not in a read operation")
                }
            }
        }
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        val value = characteristic?.value!!
        Log.i("BTLE","onCharacteristicChanged "+ value.toString(Charsets.UTF_8))
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        Log.i("BTLE","onCharacteristicWrite")
        // Completes the current WRITE whatever the status is.
        currentBluetoothOperation?.let {
            if (it.type == BluetoothOperationType.WRITE) {
                complete(it)
            }
        }
    }

    private fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean{
        // Infix `and` binds tighter than `==`, so the check is (properties and PROPERTY_READ) ==
        // 0. It returns false when disconnected or when the characteristic is not readable.
        if (!this.isConnected || characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ == 0) return false
        bluetoothGatt?.let {
            return it.readCharacteristic(characteristic)
        }
        return false
    }

    private fun writeCharacteristic(characteristic: BluetoothGattCharacteristic) : Boolean{
        // Either write flag is enough. For example, properties holding only
        // PROPERTY_WRITE_NO_RESPONSE give a non-zero mask, so the write proceeds.
        if (!this.isConnected || characteristic.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) return false
        bluetoothGatt?.let {
            return it.writeCharacteristic(characteristic)
        }
        return false
    }

    /**
     * Only the queue change is locked. The operation itself starts later, when the posted runnable
     * runs on taskHandler.
     */
    fun enqueue(bluetoothOperation: BluetoothOperation) {
        synchronized(lock){
            operationQueue.add(bluetoothOperation)
        }
        taskHandler.post( nextRequest )
    }

    fun resetQueue() {
        // Finishing the current operation cancels its timeout and runs its onTaskComplete. The
        // operations still queued are then dropped without their callbacks running.
        this.currentBluetoothOperation?.let{
            complete(it)
        }

        this.currentBluetoothOperation = null
        this.isOperationInProgress = false
        synchronized(lock){
            operationQueue.clear()
        }

    }


}
