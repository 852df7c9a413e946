/*
 * Bound Android service that scans for BLE peripherals and drives the connection to one of them. A
 * scan clears earlier results and collects new ones keyed by lowercase device address. Every 40
 * seconds it hands a snapshot to the listener, for as long as isInLeScan stays true. Connecting
 * creates a peripheral and queues disconnect, close, connect and service discovery steps on it;
 * the connect and discovery steps each carry a timeout that retries or reports failure. All
 * delayed work runs on the main looper through taskHandler.
 */
package com.lanvitix.SensorAlly.Bluetooth

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import java.util.Locale
import java.util.UUID
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

class BluetoothService : Service(){

    private val mBinder = LocalBinder()
    /**
     * Set by connect; connectInternal and disconnect act on whatever peripheral it holds.
     */
    var connectedPeripheral: LanvitixBluetoothPeripheral? = null
    var taskHandler = Handler(Looper.getMainLooper())
    private var resultListener: ((List<ScanResult>)->Unit)? = null
    private var scanStartTime: Long = 0
    private var scanResults = HashMap<String, ScanResult>()
    /**
     * Milliseconds between scan snapshots: 40000 is 40 seconds.
     */
    private val callbackDelay : Long = 40000
    /**
     * Counts timeout callbacks since the last connect call; connectInternal reads it to decide
     * between retrying and failing.
     */
    var connectionRetryCount = 0
    var isInLeScan = false

    /**
     * Passes a copy of the values, so later scan results don't change the listener's list, then
     * posts itself again.
     */
    private val scanResultsTimerTask = Runnable {
        if (isInLeScan) {
                resultListener?.invoke(ArrayList(scanResults.values))
            postScanTimeout()
        }
    }

    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType : Int, result : ScanResult) {
            super.onScanResult(callbackType, result)
            // Keying by lowercase address keeps only the latest result per device; repeated
            // advertisements overwrite rather than add.
            scanResults[result.device.address.toLowerCase(Locale.ROOT)] = result
        }
    }

    inner class LocalBinder : Binder() {
        val service: BluetoothService
            get() = this@BluetoothService
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    /**
     * Scanner exceptions are swallowed so the listener and the flag are still reset.
     */
    fun stopScanning() {
        try {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback)
        }
        catch (e: NullPointerException) {
        }
        catch (e: IllegalStateException) {
        }
        resultListener = null
        isInLeScan = false
    }

    fun knownServices(): List<UUID> =
            listOf(GattServiceUuid.HEART_RATE)

    /**
     * Builds one service UUID filter per entry. The Boolean returned by startScan is dropped, so
     * callers can't tell whether the scan was refused or failed.
     */
    fun scanForServices(forServices: List<UUID>, listener: ((List<ScanResult>)->Unit))  {
        val scanFilters: MutableList<ScanFilter> = ArrayList()
        for (service in forServices) {
            val scanFilter: ScanFilter = ScanFilter.Builder()
                .setServiceUuid(ParcelUuid(service))
                .build()
            scanFilters.add(scanFilter)
        }

        startScan(scanFilters, listener)
    }

    private fun startScan(scanFilters: List<ScanFilter>, listener: ((List<ScanResult>)->Unit)): Boolean {
        // A scan already running refuses the request and keeps its existing listener.
        if (isInLeScan) {
            return false
        }
        scanResults.clear()
        scanStartTime = SystemClock.elapsedRealtime()
        resultListener = listener
        // The timer is posted before the scanner starts, so after a failed start one post is still
        // pending; when it fires it finds isInLeScan false and does nothing.
        taskHandler.postDelayed(scanResultsTimerTask, callbackDelay)

        try {
            val settingsBuilder = ScanSettings.Builder()
            settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            val settings = settingsBuilder.build()

            val scanner = BluetoothLeScannerCompat.getScanner()
            scanner.startScan(scanFilters, settings, scanCallback)
            isInLeScan = true

        } catch (e: Exception) {
            // Only these two exception types count as a failed start; any other exception is
            // rethrown to the caller.
            if (e is IllegalStateException || e is NullPointerException) {
                isInLeScan = false
                e.printStackTrace()
            }
            else {
                throw e
            }
        }

        return isInLeScan
    }

    private fun postScanTimeout() {
        taskHandler.postDelayed(scanResultsTimerTask, callbackDelay)
    }

    /**
     * Resets the retry counter and replaces any current peripheral before the connection steps are
     * queued.
     */
    fun connect(scanResult: ScanResult, onConnection: OnConnectionCallback) {
        connectionRetryCount = 0
        connectedPeripheral = LanvitixBluetoothPeripheral(this, scanResult, onConnection)
        connectInternal()
    }

    private fun connectInternal() {
        val peripheral = connectedPeripheral ?: return


        // Teardown of the previous GATT link is queued ahead of the connect, so a retry also
        // begins by disconnecting and closing.
        peripheral.enqueue(BluetoothOperation(type = BluetoothOperationType.DISCONNECT_GATT))
        peripheral.enqueue(BluetoothOperation(type = BluetoothOperationType.CLOSE_GATT))

        peripheral.enqueue(
            BluetoothOperation(
                type = BluetoothOperationType.CONNECT,
                device = peripheral.scanResult.device,
                scanResult = peripheral.scanResult,
                timeout = TimeoutHandler(timeInterval = 20000, callback = {
                    if (connectionRetryCount++ == 1) {
                        // The test uses the value before the increment. The first timeout after
                        // connect sees 0 and reports failure. A second sees 1 and retries. Any
                        // later timeout sees 2 or more and fails.
                        connectInternal()
                    } else {
                        peripheral.onConnectionCallback.onConnectionFailed()
                    }
                })
            )
        )

        // Discovery gets a 6 s timeout instead of the 20 s for connecting, and shares the same
        // retry counter.
        peripheral.enqueue(
            BluetoothOperation(
                type = BluetoothOperationType.DISCOVER_SERVICES,
                device = peripheral.scanResult.device,
                timeout = TimeoutHandler(timeInterval = 6000, callback = {
                    if (connectionRetryCount++ == 1) {
                        connectInternal()
                    } else {
                        peripheral.onConnectionCallback.onConnectionFailed()
                    }
                })
            )
        )
    }

    /**
     * With no peripheral, then runs at once. Otherwise it runs from the completion callback of a
     * NONE step queued after the disconnect and close steps.
     */
    fun disconnect(then: ((BluetoothService) -> Unit)? = null) {

        val peripheral = connectedPeripheral

        if (peripheral == null) {
            then?.invoke(this)
            return
        }

        peripheral.enqueue(BluetoothOperation(type = BluetoothOperationType.DISCONNECT_GATT))
        peripheral.enqueue(BluetoothOperation(type = BluetoothOperationType.CLOSE_GATT))

        peripheral.enqueue(BluetoothOperation(type = BluetoothOperationType.NONE, onTaskComplete = {
            then?.invoke(this)
        }))
    }


    val lock = Any()
}
