package com.lanvitix.SensorAlly

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import com.lanvitix.SensorAlly.Bluetooth.BluetoothService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part in the tests: what Android does around the app when it starts and binds it.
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
}
