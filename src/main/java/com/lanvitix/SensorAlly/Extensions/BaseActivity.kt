/*
 * Base activity that keeps a connection to BluetoothService while the activity is resumed, and
 * adds Firebase screen and event logging plus shared action bar styling. onResume binds the
 * service and onPause unbinds it. The bound service arrives in onServiceConnected. Work passed to
 * runWhenBluetoothIsAvailable runs on the UI thread at once if a service is set. Otherwise it is
 * queued in jobsToRunOnBind and run when the next connection arrives.
 */
package com.lanvitix.SensorAlly.Extensions

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.lanvitix.SensorAlly.Bluetooth.BluetoothService
import com.lanvitix.SensorAlly.R

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity(), ServiceConnection {
    // Jobs waiting for the bluetooth service to be bound
    private val jobsToRunOnBind = arrayListOf<Runnable>()

    /**
     * Set by trackPageView after its first FirebaseApp.initializeApp call, so later calls skip
     * initialization; trackEvent does not check it.
     */
    var isInitialized: Boolean = false

    /**
     * Set in onServiceConnected and cleared in onPause and onServiceDisconnected; while it is
     * null, jobs are queued.
     */
    var bluetoothService: BluetoothService? = null

    fun trackPageView(screen: String){
        if(!isInitialized){
            FirebaseApp.initializeApp(this)
            isInitialized = true
        }
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW){
            param(FirebaseAnalytics.Param.SCREEN_NAME, screen)
        }
    }

    fun trackEvent(label: String){
        Firebase.analytics.logEvent(label, null)
    }


    /**
     * Only the View overload is styled: after the layout is set, the action bar (if any) shows the
     * logo with an empty title, and setDisplayHomeAsUpEnabled(false) removes the up arrow that
     * displayOptions had turned on.
     */
    override fun setContentView(view: View?) {
        super.setContentView(view)
        val bar : ActionBar? = supportActionBar
        bar?.let {
            bar.displayOptions = ActionBar.DISPLAY_USE_LOGO or ActionBar.DISPLAY_SHOW_HOME or
                    ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE
            bar.setDisplayHomeAsUpEnabled(false)
            bar.setLogo(R.drawable.ic_lanvitix_sensorally_logo_white)
            bar.title = ""
        }
    }

    override fun onResume() {
        super.onResume()
        // Binding on every resume pairs with the unbind in onPause; BIND_AUTO_CREATE creates the
        // service if it is not already running.
        bindService(Intent(this, BluetoothService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    override fun onPause() {
        super.onPause()
        unbindService(this)
        // Queued jobs are dropped only when a service had been bound; jobs queued before any
        // connection stay queued.
        if (bluetoothService != null) {
            bluetoothService = null
            synchronized(jobsToRunOnBind) {
                jobsToRunOnBind.clear()
            }
        }
    }

    fun runWhenBluetoothIsAvailable(job: (service: BluetoothService) -> Unit) {
            // The null check and the queueing both happen on the UI thread. A queued job checks
            // the service again when it runs and does nothing if it is null.
            runOnUiThread {
                if (bluetoothService != null) {
                    job.invoke(bluetoothService!!)
                } else {
                    synchronized(jobsToRunOnBind) {
                        jobsToRunOnBind.add(Runnable {
                            if (bluetoothService != null) {
                                job.invoke(bluetoothService!!)
                            }
                        })
                    }
                }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        bluetoothService = null
    }

    override fun onServiceConnected(name: ComponentName, rawBinder: IBinder) {
        // A finishing activity never sets the service, so queued jobs stay queued.
        if (isFinishing) return
        bluetoothService = (rawBinder as BluetoothService.LocalBinder).service
        synchronized(jobsToRunOnBind) {
            for (job in jobsToRunOnBind) {
                // Each queued job is handed to runOnUiThread while the list is locked, and the
                // list is cleared afterwards.
                runOnUiThread(job)
            }
            jobsToRunOnBind.clear()
        }
    }
}
