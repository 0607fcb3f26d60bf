/*
 * Opens on the splash layout and, after SPLASH_MILLIS, starts the main screen and finishes itself,
 * so Back from the main screen does not return to the splash.
 */
package me.huedawn.pinnednote

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.ActivitySplashscreenBinding

/**
 * The launcher: shows the splash screen for a moment, then opens the main screen in its place.
 */
class SplashscreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivitySplashscreenBinding.inflate(layoutInflater).root)

        // The delayed switch is posted to the main looper, so a test can run it by idling that
        // looper for SPLASH_MILLIS.
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, SPLASH_MILLIS)
    }

    companion object {
        /**
         * The splash delay in milliseconds; the tests advance the looper by this same constant.
         */
        const val SPLASH_MILLIS = 1000L
    }
}
