package com.lanvitix.SensorAlly

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.lanvitix.SensorAlly.Bluetooth.BluetoothService
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.FirmwareServer

/**
 * The host's part in the tests: what Android does around the app when it starts and binds it,
 * and the firmware server from stubs/ on loopback.
 */
object TestHost {
    val application: Application get() = RuntimeEnvironment.getApplication()

    /** Creates BluetoothService and hands its binder to every bindService for it, as Android would. */
    fun bindBluetoothService(): BluetoothService {
        val service = Robolectric.setupService(BluetoothService::class.java)
        val intent = Intent(application, BluetoothService::class.java)
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(application, BluetoothService::class.java), service.onBind(intent))
        return service
    }

    /** The intent a launcher sends: the manifest's MAIN/LAUNCHER activity of this package. */
    fun launcherIntent(): Intent =
        application.packageManager.getLaunchIntentForPackage(application.packageName)!!

    /** The class name of the next activity the given one started. */
    fun startedActivity(activity: Activity): String = shadowOf(activity).nextStartedActivity.component!!.className

    /** Bluetooth on, and the runtime permissions the app asks for granted. */
    fun bluetoothReady() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** A folder holding a small firmware zip under each given name. */
    fun firmwareFolder(vararg zips: String): File {
        val folder = Files.createTempDirectory("firmware").toFile()
        zips.forEach { addZip(folder, it) }
        return folder
    }

    fun addZip(folder: File, name: String) =
        ZipOutputStream(File(folder, name).outputStream()).use {
            it.putNextEntry(ZipEntry("manifest.json"))
            it.write(name.toByteArray())
        }

    /** Starts the stub on loopback (a free port unless one is given) and points the app at it. */
    fun startFirmwareServer(folder: File, port: Int = 0): HttpServer {
        val server = FirmwareServer.start(folder, port)
        System.setProperty("sensorally.server", "http://127.0.0.1:${server.address.port}")
        return server
    }

    /** Runs the main looper until the condition holds, for real network answers; bounded in time. */
    fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
