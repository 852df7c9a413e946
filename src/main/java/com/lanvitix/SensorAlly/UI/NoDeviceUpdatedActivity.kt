/*
 * Reuses the UpdateCompleteStatusScreen layout, replacing its message with the error help text and
 * logging its own page view.
 */
package com.lanvitix.SensorAlly.UI

import android.os.Bundle

import com.lanvitix.SensorAlly.R

class NoDeviceUpdatedActivity : UpdateCompleteStatusScreen() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.completeMessage.setText(R.string.error_help_message)
        trackPageView("No Device Updated")
    }
}
