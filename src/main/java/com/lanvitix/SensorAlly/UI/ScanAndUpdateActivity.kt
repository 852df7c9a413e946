/*
 * Drives a heart rate strap firmware update from start to finish. It fetches the latest version
 * info over Volley, then scans over Bluetooth and picks a strap with a strong enough signal. It
 * connects to check the vendor, product and installed version, downloads the firmware zip, and
 * hands it to the Nordic DFU service. All timers (no-device timeout, scan help, retry watchdog,
 * progress ticker) share one main-looper handler. The deviceSelected flag gates scan handling so
 * that only one strap is connected at a time. Failures go through somethingWentWrongRetrying,
 * which disconnects and rescans until the retry count runs out.
 */
package com.lanvitix.SensorAlly.UI

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.lanvitix.SensorAlly.Api.FirmwareVersionModel
import com.lanvitix.SensorAlly.Api.JsonRequest
import com.lanvitix.SensorAlly.Api.SensorVersionsModel
import com.lanvitix.SensorAlly.Bluetooth.DfuService
import com.lanvitix.SensorAlly.Bluetooth.LanvitixBluetoothPeripheral
import com.lanvitix.SensorAlly.Bluetooth.OnConnectionCallback
import com.lanvitix.SensorAlly.Extensions.BaseActivity
import com.lanvitix.SensorAlly.R
import com.lanvitix.SensorAlly.databinding.ScanAndUpdateActivityBinding
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import no.nordicsemi.android.dfu.DfuBaseService
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import no.nordicsemi.android.support.v18.scanner.ScanResult

class ScanAndUpdateActivity : BaseActivity() {

    /**
     * Set by startUpdate to the local zip file and read by DownloadCompleteListener as the DFU
     * payload, so it must be set before that listener runs.
     */
    private var uri: Uri? = null

    private lateinit var binding: ScanAndUpdateActivityBinding
    lateinit var handler: Handler
    lateinit var requestQueue: RequestQueue

    private var controller: DfuServiceController? = null
    var firmwareVersion: FirmwareVersionModel? = null

    /**
     * percent is the target progress reported by DFU callbacks; displayPercent is the value shown,
     * which climbs toward percent by one on each 500 ms tick.
     */
    var percent: Int = 0
    var displayPercent: Int = 0
    /**
     * Incremented on each retry; once it passes 3 the retry path opens NoDeviceUpdatedActivity
     * instead of rescanning.
     */
    var retryUpdateCount: Int = 0
    var updateTimeoutTask: Runnable? = null
    var showScanHelpCounter = 0
    /**
     * While true, scan results are ignored and a second didSelectDevice returns at once, so only
     * one strap is connected at a time.
     */
    var deviceSelected = false

    /**
     * Lets onResume restart scanning only after the version info has arrived; before that, the
     * download listener starts the first scan itself.
     */
    private var hasDownloadedVersions = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every delayed task here is posted on this main-looper handler, so
        // removeCallbacksAndMessages(null) cancels all of them at once.
        handler = Handler(Looper.getMainLooper())
        binding = ScanAndUpdateActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        requestQueue = Volley.newRequestQueue(applicationContext)

        downloadFirmwareVersions()

        // if no heart rate sensors found within a minute we go to the warning screen
        handler.postDelayed(noDevicesTimeout, 60 * 1000L)

        // track!
        trackPageView("Scan And Update Screen")
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            handler.removeCallbacksAndMessages(null)
            unregisterReceiver(downloadCompleteListener)
        } catch (e: IllegalArgumentException) {
            // the receiver may not be registered
        }
    }

    override fun onResume() {
        super.onResume()
        // Progress events reach dfuProgressListener only between onResume and onPause, because it
        // is unregistered again in onPause.
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);

        // A device selected before the pause is still being connected or updated.
        runWhenBluetoothIsAvailable({ service ->
            if (hasDownloadedVersions && !deviceSelected) {
                binding.progressSpinnerText.setText(R.string.Scanning)
                service.scanForServices(service.knownServices(), onScanResults)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
        // Scanning stops whenever the activity leaves the foreground; onResume restarts it if no
        // device is selected.
        runWhenBluetoothIsAvailable({ service ->
            service.stopScanning()
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        handler.removeCallbacksAndMessages(true)
    }

    private fun onErrorDownloadingJsonFromServer() {
        // Posted to the main looper because the dialog and view changes must run on the UI thread.
        handler.post {
            this@ScanAndUpdateActivity.trackEvent("Error Downloading Json From Server")
            // Skips the dialog when the activity is already closing, so no window is attached to a
            // finishing activity.
            if (!isFinishing) {
                binding.progressSpinnerText.visibility = View.GONE
                binding.progressSpinner.visibility = View.GONE
                with(AlertDialog.Builder(this@ScanAndUpdateActivity)) {
                    setTitle(R.string.check_internet_conn)
                    setPositiveButton(R.string.try_again) { _, _ ->
                        downloadFirmwareVersions()
                    }
                    setNegativeButton(android.R.string.cancel) { _, _ ->
                        finish()
                    }
                    // Not cancelable, so the user must either retry the download or leave the
                    // screen.
                    setCancelable(false)
                    show()
                }
            }
        }
    }

    private fun downloadFirmwareVersions() {
        binding.progressSpinnerText.visibility = View.VISIBLE
        binding.progressSpinner.visibility = View.VISIBLE
        binding.progressSpinnerText.setText(R.string.checking_firmware_version_on_cloud)

        // POSTs to a base URL taken from the sensorally.server system property, with a built-in
        // fallback when the property is unset.
        val jsonRequest = JsonRequest(
            Request.Method.POST,
            System.getProperty("sensorally.server", "https://www.vendor.example") + "/gpsroot/sensor_versions.php",
            SensorVersionsModel::class.java,
            listener = { response ->
                if (response?.heart_rate?.ten != null) {
                    hasDownloadedVersions = true
                    firmwareVersion = response?.heart_rate?.ten

                    // Resets the help cycle so the first hint shown is how_to_connect1, then
                    // starts scanning and arms the 15 s help timer.
                    runWhenBluetoothIsAvailable({ service ->
                        showScanHelpCounter = 0
                        binding.progressSpinnerText.setText(R.string.Scanning)
                        service.scanForServices(service.knownServices(), onScanResults)
                        showHelpIfNecessary()
                    })
                } else {
                    Log.e("BTLE", "Error parsing JSON from server")
                    onErrorDownloadingJsonFromServer()
                }
            },
            errorListener = {
                onErrorDownloadingJsonFromServer()
            })

        requestQueue.add(jsonRequest)
    }

    /**
     * Removing before posting keeps only one showScanHelp pending, so repeated calls restart the
     * 15 s delay instead of stacking runs.
     */
    fun showHelpIfNecessary() {
        // Maybe show the modal with how to use your strap…
        handler.removeCallbacks(showScanHelp)
        handler.postDelayed(showScanHelp, 15000)
    }

    private var scannedDeviceList: List<ScanResult>? = null

    /**
     * Kept as a property so the same function object is passed to every scanForServices call.
     */
    var onScanResults: (List<ScanResult>) -> Unit = { scanResults: List<ScanResult> ->
        if (!deviceSelected) {
            // devices neither ignored nor already updated
            val devicesToConsiderForUpdate = scanResults.filter {
                // An address on devicesToIgnore, or one already recorded as up to date, is dropped
                // from the candidates.
                for (deviceToIgnore in devicesToIgnore) {
                    if (it.device.address == deviceToIgnore) {
                        return@filter false
                    }
                }
                !devicesAlreadyUpdated.containsKey(it.device.address)
            }

            // Uses the raw results, so even an ignored strap cancels the help timer and, just
            // below, the 60 s no-device timeout.
            if (scanResults.size > 0) {
                handler.removeCallbacks(showScanHelp)
            }

            scannedDeviceList = scanResults

            Log.i("BTLE", "Scan result with ${scanResults.size} elements")

            if (scanResults.size > 0) {
                Log.i("BTLE", "Scan result rssi = ${scanResults[0].rssi}");
                handler.removeCallbacks(noDevicesTimeout)
            }

            // A single candidate is picked only if it is close enough: rssi -70 connects, while
            // rssi -90 falls through to the last branch and shows touch_phone_message.
            if (devicesToConsiderForUpdate.size == 1 && devicesToConsiderForUpdate[0].rssi > -85) {
                trackEvent("Found just 1 devices")
                didSelectDevice(devicesToConsiderForUpdate[0])
            } else if (devicesToConsiderForUpdate.size > 1) {
                trackEvent("Found multiple devices")
                binding.progressSpinnerText.text =
                    getString(R.string.found_n_devices).format(devicesToConsiderForUpdate.size)

                // Sorting by negated rssi puts the strongest first, e.g. -60, -75, -90, so index 0
                // is the nearest strap.
                val sortedScanList = devicesToConsiderForUpdate.sortedBy { -it.rssi }
                Log.i(
                    "BTLE",
                    "diff ${Math.abs(sortedScanList[0].rssi - sortedScanList[1].rssi)}   top = ${sortedScanList[0].rssi}"
                )
                if (sortedScanList[0].rssi > -85) {
                    didSelectDevice(sortedScanList[0])
                } else {
                    binding.topMessage.setText(R.string.touch_phone_message)
                }
            } else if (devicesToConsiderForUpdate.isNotEmpty()) {
                binding.topMessage.setText(R.string.touch_phone_message)
            }
        }
    }

    /**
     * Each run while idle restarts the scan, then alternates the hint between how_to_connect1 and
     * how_to_connect3 by flipping the counter 0→1→0. Because each run reschedules itself, the hint
     * changes every 15 s until a scan result or startUpdate cancels it.
     */
    val showScanHelp = Runnable {
        if (!deviceSelected) {
            bluetoothService?.let { service ->
                service.stopScanning()
                service.scanForServices(service.knownServices(), onScanResults)
            }
        }

        when (showScanHelpCounter) {
            0 -> {
                binding.topMessage.setText(R.string.how_to_connect1)
                showHelpIfNecessary()
                showScanHelpCounter += 1
            }
            1 -> {
                binding.topMessage.setText(R.string.how_to_connect3)
                showHelpIfNecessary()
                showScanHelpCounter = 0
                trackEvent("Scanning taking a long time")
            }
        }
    }

    fun didSelectDevice(scanResult: ScanResult) {
        // Scan callbacks can arrive repeatedly, so this guard keeps a second result from starting
        // a parallel connection.
        if (deviceSelected) return

        deviceSelected = true

        // Scanning is stopped before connecting and restarted by whichever outcome below needs
        // another device.
        bluetoothService?.stopScanning()
        binding.progressSpinnerText.text =
            "${getString(R.string.Connecting)}\n${scanResult.device.name}"

        bluetoothService?.connect(scanResult, object : OnConnectionCallback {
            override fun onConnected(
                peripheral: LanvitixBluetoothPeripheral,
                vendor: String,
                product: String
            ) {
                // make sure we are actually connected and not in the process of disconnecting
                if (bluetoothService?.connectedPeripheral == null) {
                    return
                }

                runOnUiThread {
                    // Only strap products from this vendor whose product starts with "10." are
                    // candidates. Any other device is added to devicesToIgnore so later scans
                    // filter it out.
                    if (vendor == "Lanvitix" && product.startsWith("10.")) {
                        // The cloud version is built as "10.major.minor", e.g. major 2 and minor 5
                        // give "10.2.5". It is compared with the peripheral productId minus its
                        // last character.
                        currentVersionString =
                            "10.${firmwareVersion?.major}.${firmwareVersion?.minor}"
                        installedVersionString = bluetoothService!!.connectedPeripheral!!
                            .productId.dropLast(1)
                        if (currentVersionString == installedVersionString) { // already updated
                            // The address is stored as both key and value, so the map works as a
                            // set whose size counts the up-to-date straps.
                            devicesAlreadyUpdated[scanResult.device.address] =
                                scanResult.device.address
                            deviceSelected = false
                            // If no outdated strap is found within 20 s,
                            // foundAlreadyUpdatedTimeout jumps to the completion screen;
                            // startUpdate clears this timer when an update begins.
                            handler.postDelayed(foundAlreadyUpdatedTimeout, 20000)
                            binding.topMessage.text =
                                "Found %d Lanvitix heart rate straps that are already up to date".format(
                                    devicesAlreadyUpdated.size
                                )
                            binding.progressSpinnerText.setText(R.string.Scanning)
                            // The next scan starts only after the disconnect finishes, so the
                            // phone holds one connection at a time.
                            bluetoothService?.disconnect { service ->
                                service.scanForServices(
                                    service.knownServices(),
                                    onScanResults
                                )
                            }
                        } else {
                            deviceSelected = true
                            bluetoothService?.stopScanning()
                            startUpdate()
                        }
                    } else { // Device is not lanvitix or its not a ten, skip it
                        deviceSelected = false
                        devicesToIgnore.add(scanResult.device.address)
                        binding.progressSpinnerText.setText(R.string.Scanning)
                        runWhenBluetoothIsAvailable({ service ->
                            service.scanForServices(service.knownServices(), onScanResults)
                        })
                    }
                }

            }

            override fun onConnectionFailed() {
                runOnUiThread {
                    // Removes every entry for this address from devicesToIgnore so the strap can
                    // be picked again on the next scan.
                    val foundToRemove = mutableListOf<String>()
                    for (deviceToRemove in devicesToIgnore) {
                        if (deviceToRemove == scanResult.device.address) {
                            foundToRemove.add(deviceToRemove)
                        }
                    }
                    deviceSelected = false
                    devicesToIgnore.removeAll(foundToRemove)
                    binding.progressSpinnerText.setText(R.string.Scanning)
                    runWhenBluetoothIsAvailable({ service ->
                        service.scanForServices(service.knownServices(), onScanResults)
                    })
                }
            }
        })
    }

    /**
     * Armed for 60 s in onCreate and cancelled by the first non-empty scan result. If it fires, it
     * clears all timers, closes this screen and opens NoDeviceUpdatedActivity.
     */
    private val noDevicesTimeout: Runnable = Runnable {
        handler.removeCallbacksAndMessages(null)
        finish()
        val intent = Intent(this, NoDeviceUpdatedActivity::class.java)
        startActivity(intent)
    }

    var currentVersionString = ""
    var installedVersionString = ""

    /**
     * Addresses of devices found not to be this vendor's "10." product, filtered out of every
     * later scan result.
     */
    val devicesToIgnore = arrayListOf<String>()
    val devicesAlreadyUpdated = hashMapOf<String, String>()

    /**
     * Passes the number of up-to-date straps to the status screen. The flags clear the task, so
     * Back does not return to scanning.
     */
    private val foundAlreadyUpdatedTimeout = Runnable {
        trackEvent("Already updated")
        val startActivityDeviceHasBeenUpdated = Intent(this, UpdateCompleteStatusScreen::class.java)
        startActivityDeviceHasBeenUpdated.putExtra(
            "numberOfUpdatedDevices",
            devicesAlreadyUpdated.size
        )
        finish()
        handler.removeCallbacksAndMessages(null)
        startActivityDeviceHasBeenUpdated.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startActivityDeviceHasBeenUpdated)
    }


    /**
     * Runs twice on a fresh download: first to fetch the zip on an IO coroutine, then again on the
     * main thread once the file exists, when it goes straight to the DFU start. Clearing the
     * handler cancels the scan help, no-device and already-updated timers.
     */
    fun startUpdate() {
        deviceSelected = true
        handler.removeCallbacksAndMessages(null)
        binding.progressSpinner.visibility = View.VISIBLE
        binding.progressSpinnerText.setText(R.string.downloading_firmware)
        binding.topMessage.text = getString(R.string.wait_for_download)
        // Copied into a local so the IO coroutine reads the same model that was used to build the
        // file name.
        val firmwareVersion = this.firmwareVersion
        var zipUrl = Uri.parse(firmwareVersion?.url)
        // The zip is cached in app storage under the URL's last path segment, so a later update of
        // the same version skips the download.
        val file = File(filesDir, zipUrl.lastPathSegment)
        uri = Uri.fromFile(file)
        if (file.exists()) {
            trackEvent("ZIP File already downloaded")
            // Calls the receiver directly; onReceive never reads its intent, so passing null is
            // enough to start DFU.
            downloadCompleteListener.onReceive(this, null)
        } else {
            trackEvent("ZIP File downloading")
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val url = URL(firmwareVersion?.url)
                    val connection = url.openConnection() as HttpURLConnection
                    // Both streams are closed by use even if the copy throws, and the whole
                    // response body is written to the file.
                    connection.inputStream.use { stream -> FileOutputStream(file).use { stream.copyTo(it) } }
                    if (file.exists()) {
                        GlobalScope.launch(Dispatchers.Main) {
                            startUpdate()
                        }
                    }
                } catch (e: IOException) {
                    // no partial zip is kept, so the next try downloads it again
                    file.delete()
                    GlobalScope.launch(Dispatchers.Main) {
                        somethingWentWrongRetrying()
                    }
                }
            }
        }
    }

    // let's do some cleanup and retry the connect
    fun somethingWentWrongRetrying() {
        updateTimeoutTask?.let {
            handler.removeCallbacks(it)
        }
        // The count starts at 0 and is checked before incrementing, so four retries run; the fifth
        // call, at count 4, opens NoDeviceUpdatedActivity.
        if (retryUpdateCount > 3) {
            startActivity(Intent(this, NoDeviceUpdatedActivity::class.java))
        } else {
            binding.bottomMessage.setText(R.string.something_went_wrong_retrying)
            // Re-arms itself every 30 s, so retries continue until DownloadCompleteListener
            // replaces this watchdog or the count runs out.
            updateTimeoutTask = Runnable {
                somethingWentWrongRetrying()
            }
            handler.postDelayed(updateTimeoutTask!!, 30_000)

            // Clearing deviceSelected and both progress values lets onScanResults pick a strap
            // again and restart the progress display from 0.
            runWhenBluetoothIsAvailable({ service ->
                deviceSelected = false
                service.disconnect { }
                percent = 0
                displayPercent = 0
                service.scanForServices(service.knownServices(), onScanResults)
            })


            retryUpdateCount++
        }
    }

    /**
     * Starts the DFU for the connected peripheral using the zip at uri. It needs an open
     * connection and a set uri, otherwise the non-null assertions throw.
     */
    inner class DownloadCompleteListener : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateTimeoutTask?.let {
                handler.removeCallbacks(it)
            }
            updateTimeoutTask = Runnable {
                somethingWentWrongRetrying()
            }
            // A 180 s watchdog for the whole update. Progress callbacks do not reset it;
            // onDfuCompleted clears it along with every other pending task.
            handler.postDelayed(updateTimeoutTask!!, 180_000)
            binding.progressSpinnerText.text = getString(R.string.starting_update)
            val starter = DfuServiceInitiator(bluetoothService?.connectedPeripheral?.address()!!)
                .setDeviceName(bluetoothService?.connectedPeripheral?.bluetoothGatt?.device?.name)
                .setKeepBond(false).setZip(uri!!)

            // Android 8 and later require a notification channel for the DFU service's
            // notification, so it is created before starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                DfuServiceInitiator.createDfuNotificationChannel(this@ScanAndUpdateActivity)
            controller = starter.start(
                this@ScanAndUpdateActivity,
                DfuService::class.java
            )
            trackEvent("Installing ${uri!!.lastPathSegment}")
        }
    }

    inner class DfuProgressListener : DfuProgressListenerAdapter() {

        /**
         * Kept as one Runnable instance so updateProgressStep can remove the pending tick before
         * posting a new chain.
         */
        val fakeProgressTimer = Runnable {
            fakeProgressStep()
        }

        fun fakeProgressStep() {
            if (displayPercent < percent) {
                displayPercent += 1
            }
            binding.progressSpinnerText.text = "${displayPercent} %"
            // Reposts itself every 500 ms, so a jump from 10 to 39 percent is shown over 29 ticks,
            // about 14.5 s.
            handler.postDelayed(fakeProgressTimer, 500)
        }

        fun updateProgressStep(upTo: Int) {
            handler.removeCallbacks(fakeProgressTimer)
            Log.i("BT", "UP TO ${upTo}")
            // The target only rises, so a late onDeviceConnecting(3) after 39 does not move the
            // bar back.
            if (percent < upTo) {
                percent = upTo
            }
            fakeProgressStep()
        }

        override fun onDeviceConnecting(deviceAddress: String) {
            updateProgressStep(3)
            trackEvent("DFUState connecting")
        }

        override fun onDeviceDisconnected(deviceAddress: String) {
            // intentionally empty
        }

        override fun onDfuProcessStarted(deviceAddress: String) {
            updateProgressStep(10)
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
            updateProgressStep(39)
        }

        override fun onProgressChanged(
            deviceAddress: String,
            percent: Int,
            speed: Float,
            avgSpeed: Float,
            currentPart: Int,
            partsTotal: Int
        ) {
            // Maps the library's 0–100 upload progress into 46–96, e.g. 50 percent shows as 71,
            // leaving 99 for validation and 100 for completion.
            updateProgressStep(46 + percent / 2)
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            updateProgressStep(99)
        }

        override fun onDfuCompleted(deviceAddress: String) {
            updateProgressStep(100)
            trackEvent("Update Complete")
            handler.postDelayed({
                binding.progressSpinner.visibility = View.GONE
                binding.progressSpinnerText.visibility = View.GONE
            }, 1000)

            binding.topMessage.setText(R.string.device_up_to_date)
            // Clears every pending task, including the progress ticker and the update watchdog,
            // before opening the completion screen in a fresh task.
            handler.removeCallbacksAndMessages(null)
            val intent = Intent(this@ScanAndUpdateActivity, UpdateCompleteStatusScreen::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        override fun onDfuAborted(deviceAddress: String) {
            somethingWentWrongRetrying()
            trackEvent("DFUState Aborted")
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
            trackEvent("DFU ERROR")
            // A file error shows the library's message and a dialog whose dismissal closes every
            // activity in the task. All other errors go to the retry path.
            if (error == DfuBaseService.ERROR_FILE_ERROR) {
                binding.bottomMessage.setText(message)
                AlertDialog.Builder(this@ScanAndUpdateActivity)
                    .setTitle(R.string.download_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .apply {
                        setOnDismissListener {
                            finishAffinity()
                        }
                        show()
                    }
            } else {
                somethingWentWrongRetrying()
            }
        }
    }

    /**
     * Created once with the activity so that register and unregister in onResume and onPause act
     * on the same objects.
     */
    val downloadCompleteListener = DownloadCompleteListener()
    val dfuProgressListener = DfuProgressListener()
}
