/*
 * Shows a screen after an update completes, records a page view, then finishes the activity and
 * removes its task when the button is tapped or the activity pauses.
 */
package com.lanvitix.SensorAlly.UI

import android.os.Bundle
import com.lanvitix.SensorAlly.Extensions.BaseActivity
import com.lanvitix.SensorAlly.databinding.UpdateCompleteStatusScreenBinding

open class UpdateCompleteStatusScreen : BaseActivity() {

    protected lateinit var binding : UpdateCompleteStatusScreenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackPageView("Update Complete")
        binding = UpdateCompleteStatusScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.button.setOnClickListener {
            finishAndRemoveTask()
        }
    }

    override fun onPause() {
        super.onPause()
        // Any pause, such as switching apps, closes the task instead of leaving the screen to
        // resume later.
        finishAndRemoveTask()
    }
}
