/*
 * Application subclass whose onCreate only defers to the framework default.
 */
package com.lanvitix.SensorAlly

import android.app.Application

class AppDelegate : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
