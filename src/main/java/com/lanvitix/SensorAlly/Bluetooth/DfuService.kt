/*
 * Firmware update service from the Nordic DFU library whose notifications open the update complete
 * screen.
 */
package com.lanvitix.SensorAlly.Bluetooth

import android.app.Activity
import com.lanvitix.SensorAlly.UI.UpdateCompleteStatusScreen
import no.nordicsemi.android.dfu.DfuBaseService

class DfuService : DfuBaseService() {
    override fun getNotificationTarget(): Class<out Activity?>? {
        return UpdateCompleteStatusScreen::class.java
    }
}
