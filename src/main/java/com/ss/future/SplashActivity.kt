/*
 * Splash screen that asks RemoteConfig for a landing image URL. When the URL is empty it moves on
 * at once; otherwise it hides the progress bar, shows the image and moves on after 2.5 seconds.
 * go() marks the first launch in the "configs" preferences, sends it to WelcomeActivity, sends
 * later launches to MainActivity, then finishes.
 */
package com.ss.future

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.ss.common.WrapImageLoader
import configs.RemoteConfig

class SplashActivity : AppCompatActivity() {

  private val handler = Handler()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)

    val rc = RemoteConfig()
    rc.getStringAsync(RemoteConfig.LANDING_PAGE) { landing ->
      if (landing.isEmpty()) go()
      else {
        findViewById<View>(R.id.progress_bar).visibility = View.GONE

        WrapImageLoader.getInstance().displayImage(landing, findViewById<ImageView>(R.id.landing))

        handler.postDelayed({ go() }, 2500)
      }

    }
  }

  override fun onDestroy() {
    // Drops any pending delayed go() so a destroyed splash does not start the next activity.
    handler.removeCallbacksAndMessages(null)
    super.onDestroy()
  }

  private fun go() {
    val configs = getSharedPreferences("configs", Context.MODE_PRIVATE)
    if (configs.getBoolean("first_open", true)) {
      configs.edit().putBoolean("first_open", false).apply()
      startActivity(Intent(this, WelcomeActivity::class.java))
    } else {
      startActivity(Intent(this, MainActivity::class.java))
    }
    finish()
  }
}
