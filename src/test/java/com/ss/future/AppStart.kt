/*
 * Walks through the app the way a launcher start would, printing each screen in turn. Each loop
 * builds the activity for the current intent and lets three simulated seconds pass. It then acts
 * on that screen and follows whatever activity the screen started. It stops when nothing was
 * started or the started intent names no component.
 */
package com.ss.future

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start: plays Android's part as the launcher does. Run with
 * `mvn -B test -Dtest=AppStart [-Dremote.config=FILE]`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

  @Test
  fun start() {
    var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    var cls: Class<out Activity> = SplashActivity::class.java
    while (intent != null) {
      val activity = Robolectric.buildActivity(cls, intent).setup().get()
      println("Screen: ${cls.simpleName}")
      // Three seconds is longer than the splash screen's 2500 ms landing delay, so the screen's
      // next activity has already been started when it is read below.
      idle(3)
      when (activity) {
        is WelcomeActivity -> if (!activity.isFinishing) {
          val pager = activity.findViewById<ViewPager2>(R.id.pager)
          (pager.adapter as BaseQuickAdapter<*, *>).data.forEachIndexed { i, url -> println("  page ${i + 1}: $url") }
          // The start button is only shown on the last page, so the pager is moved there before
          // the tap.
          pager.currentItem = pager.adapter!!.itemCount - 1
          println("  tapping ${activity.findViewById<TextView>(R.id.btn_start).text}")
          activity.findViewById<TextView>(R.id.btn_start).performClick()
        }
        is MainActivity -> {
          println("  WebView loaded: ${shadowOf(activity.webView()).lastLoadedUrl}")
          ShadowDialog.getLatestDialog()?.let {
            println("  dialog: ${it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text}")
          }
        }
      }
      intent = shadowOf(activity).nextStartedActivity
      cls = intent?.component?.let { Class.forName(it.className).asSubclass(Activity::class.java) } ?: break
    }
  }
}
