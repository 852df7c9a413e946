/*
 * Starts the app the way a launcher would, by resolving the manifest's launch intent to an
 * activity class, and then checks the launch screen. The checks cover the application class, a
 * single Firebase app, the visible and non-blank texts, and the action bar's logo with an empty
 * title. They also cover the tutorial link's view intent and the button that opens the permissions
 * screen.
 */
package com.lanvitix.SensorAlly

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import com.google.firebase.FirebaseApp
import com.lanvitix.SensorAlly.UI.BleScanPermissionsScreen
import com.lanvitix.SensorAlly.UI.LaunchScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J1: the app starts the way a launcher starts it and shows the launch screen; J2, J3 its links. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    init {
        TestHost.bindBluetoothService()
    }

    private fun launch(): Activity {
        val intent = TestHost.launcherIntent()
        // The class is taken from the resolved intent rather than named here, so the test fails if
        // the launcher entry points at another activity.
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    @Test
    fun launcherStartsLaunchScreen() {
        val activity = launch()

        assertTrue(TestHost.application is AppDelegate)
        assertTrue(activity is LaunchScreen)
        // Exactly one FirebaseApp after start-up means it was initialised once.
        assertEquals(1, FirebaseApp.getApps(activity).size)
        for (id in listOf(R.id.button, R.id.message1, R.id.message2, R.id.message3, R.id.tutorialLink)) {
            val view = activity.findViewById<TextView>(id)!!
            assertEquals(View.VISIBLE, view.visibility)
            assertTrue(view.text.isNotBlank())
        }
    }

    @Test
    fun actionBarShowsLogoWithEmptyTitle() {
        val activity = launch() as LaunchScreen
        val bar = activity.supportActionBar!!

        // DISPLAY_USE_LOGO is one bit of displayOptions; a non-zero AND means the bar uses the
        // logo.
        assertNotEquals(0, bar.displayOptions and ActionBar.DISPLAY_USE_LOGO)
        assertEquals("", bar.title)
        // Reads the appcompat Toolbar that serves as the action bar, to confirm a logo drawable is
        // actually set on it.
        assertNotNull(activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar)!!.logo)
    }

    @Test
    fun tutorialLinkOpensTheVideo() {
        val activity = launch()
        activity.findViewById<View>(R.id.tutorialLink)!!.performClick()

        // The click starts an ACTION_VIEW intent whose data is the tutorial video's address.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=tFtwpqD3YrM"), started.data)
    }

    @Test
    fun buttonOpensPermissionsScreen() {
        val activity = launch()
        activity.findViewById<View>(R.id.button)!!.performClick()

        // The button's intent names BleScanPermissionsScreen as its component.
        assertEquals(BleScanPermissionsScreen::class.java.name, TestHost.startedActivity(activity))
    }
}
