/*
 * Entry screen that logs a page view, then opens BleScanPermissionsScreen from its main button or
 * opens a tutorial video link in a viewer app.
 */
package com.lanvitix.SensorAlly.UI

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.lanvitix.SensorAlly.Extensions.BaseActivity
import com.lanvitix.SensorAlly.databinding.LaunchScreenActivityBinding

class LaunchScreen : BaseActivity() {
    private lateinit var binding: LaunchScreenActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged before setContentView, so the page view is recorded even before the layout is
        // shown.
        trackPageView("Launch Screen")
        binding = LaunchScreenActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.button.setOnClickListener {
            startActivity(Intent(this, BleScanPermissionsScreen::class.java))
        }

        binding.tutorialLink.setOnClickListener {
            // ACTION_VIEW with a web URI lets the system choose a browser or video app.
            var intent = Intent(Intent.ACTION_VIEW)
            intent.data =
                Uri.parse("https://www.youtube.com/watch?v=tFtwpqD3YrM")
            startActivity(intent)
        }
    }
}
