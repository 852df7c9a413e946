package com.lanvitix.SensorAlly

import android.app.Activity
import android.view.View
import com.lanvitix.SensorAlly.UI.LaunchScreen
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J1: the app starts the way a launcher starts it and shows the launch screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherStartsLaunchScreen() {
        TestHost.bindBluetoothService()
        val intent = TestHost.launcherIntent()
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()

        assertTrue(TestHost.application is AppDelegate)
        assertTrue(activity is LaunchScreen)
        assertEquals(1, FirebaseApp.getApps(activity).size)
        for (id in listOf(R.id.button, R.id.message1, R.id.message2, R.id.message3, R.id.tutorialLink)) {
            val view = activity.findViewById<android.widget.TextView>(id)!!
            assertEquals(View.VISIBLE, view.visibility)
            assertTrue(view.text.isNotBlank())
        }
    }
}
