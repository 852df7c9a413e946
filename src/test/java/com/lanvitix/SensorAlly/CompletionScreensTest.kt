/*
 * Checks the two closing screens under Robolectric. The update-complete screen shows its message
 * in completeMessage, and its button finishes the activity. The no-device screen puts the help
 * text into that same completeMessage view. Each test builds the activity through its whole
 * lifecycle with setup() before it reads any view.
 */
package com.lanvitix.SensorAlly

import android.view.View
import android.widget.TextView
import com.lanvitix.SensorAlly.UI.NoDeviceUpdatedActivity
import com.lanvitix.SensorAlly.UI.UpdateCompleteStatusScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J14, J15: the closing screens. */
@RunWith(RobolectricTestRunner::class)
class CompletionScreensTest {
    /**
     * Runs once per test instance, before any activity is built, so any bindService for
     * BluetoothService from these screens receives the service's binder.
     */
    init {
        TestHost.bindBluetoothService()
    }

    @Test
    fun updateCompleteShowsMessageAndButtonClosesApp() {
        val activity = Robolectric.buildActivity(UpdateCompleteStatusScreen::class.java).setup().get()
        assertEquals(activity.getString(R.string.update_complete_message),
            activity.findViewById<TextView>(R.id.completeMessage)!!.text.toString())

        // performClick calls the listener synchronously, so isFinishing can be read straight away
        // without idling the looper.
        activity.findViewById<View>(R.id.button)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noDeviceUpdatedShowsHelpOnSameLayout() {
        val activity = Robolectric.buildActivity(NoDeviceUpdatedActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.error_help_message),
            activity.findViewById<TextView>(R.id.completeMessage)!!.text.toString())
    }
}
