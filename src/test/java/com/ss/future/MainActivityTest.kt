package com.ss.future

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/** Plays the WebView provider's part in parsing a chooser's result. */
@Implements(WebChromeClient.FileChooserParams::class)
class ShadowFileChooserParams {
  companion object {
    /**
     * Static in the framework, hence JvmStatic. It returns the picked URI as a one-element array
     * only when the result is RESULT_OK and carries data; otherwise it returns null.
     */
    @Implementation @JvmStatic
    fun parseResult(resultCode: Int, data: Intent?) = data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
  }
}

/** The WebView that AgentWeb put into the main screen's root. */
fun MainActivity.webView() = findViewById<ViewGroup>(R.id.root).getChildAt(0) as WebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class])
class MainActivityTest {

  /**
   * The settings are written before the activity is built, so the fetch made during setup sees
   * them.
   */
  private fun start(vararg values: Pair<String, String>): MainActivity {
    remote(*values)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
  }

  /**
   * The object registered under the name AndroidInterface, the name the page's scripts use for it.
   */
  private fun MainActivity.bridge() =
    shadowOf(webView()).getJavascriptInterface("AndroidInterface") as MainActivity.WebAppInterface

  /**
   * A WebResourceRequest made as a dynamic proxy that only answers getUrl; every other method
   * gives null.
   */
  private fun request(url: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
    if (m.name == "getUrl") Uri.parse(url) else null
  } as WebResourceRequest

  @Test
  fun mainLoadsMainUrlWithTheBridgeAndSendsOtherHostsOutside() {
    val main = start()
    val web = main.webView()
    assertEquals("https://www.app-host.example/", shadowOf(web).lastLoadedUrl)
    assertTrue(web.settings.javaScriptEnabled)
    val client = shadowOf(web).webViewClient
    // A link to another host returns true and is opened with an ACTION_VIEW intent. The app's own
    // host and schemes such as tel: return false and start nothing.
    assertTrue(client.shouldOverrideUrlLoading(web, request("https://other.example/a")))
    val out = shadowOf(main).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, out.action)
    assertEquals("https://other.example/a", out.dataString)
    assertFalse(client.shouldOverrideUrlLoading(web, request("https://www.app-host.example/b")))
    assertFalse(client.shouldOverrideUrlLoading(web, request("tel:123")))
    assertNull(shadowOf(main).nextStartedActivity)
    // The analytics stub writes each event to the log under FirebaseAnalytics, so the launch event
    // is looked for there.
    assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("launch") })
  }

  @Test
  fun backStepsThroughHistoryThenNeedsASecondPress() {
    val main = start()
    val web = main.webView()
    // Two history entries let the first Back step back one page instead of leaving.
    shadowOf(web).pushEntryToHistory("https://www.app-host.example/")
    shadowOf(web).pushEntryToHistory("https://www.app-host.example/2")
    fun back() {
      main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
      main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }
    back()
    assertEquals("https://www.app-host.example/", web.url)
    assertFalse(main.isFinishing)
    // With no history left, one Back only shows the press-again toast; a second Back straight
    // after finishes the activity.
    back()
    assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast())
    assertFalse(main.isFinishing)
    back()
    assertTrue(main.isFinishing)
  }

  @Test
  fun newerVersionAsksForTheUpdateAndFinishes() {
    // A latest_version of 2 is expected to be above the running version, so an update dialog shows
    // at start.
    val main = start("latest_version" to "2", "latest_version_pName" to "com.ss.next")
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    assertTrue(dialog.isShowing)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
    // The Play Store URL takes its id from latest_version_pName, and the activity finishes
    // afterwards.
    assertEquals("https://play.google.com/store/apps/details?id=com.ss.next", shadowOf(main).nextStartedActivity.dataString)
    assertTrue(main.isFinishing)
  }

  @Test
  fun fileChooserHandsThePickToThePage() {
    val main = start()
    val web = main.webView()
    var picked: Array<Uri>? = null
    val params = object : WebChromeClient.FileChooserParams() {
      override fun getMode() = MODE_OPEN
      override fun getAcceptTypes() = arrayOf("*/*")
      override fun isCaptureEnabled() = false
      override fun getTitle() = null
      override fun getFilenameHint() = null
      override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
    }
    // Returning true means the app keeps the callback. The chooser is started for a result, and an
    // OK result with a content URI reaches the callback as a one-element array.
    assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked = it }, params))
    val chooser = shadowOf(main).nextStartedActivityForResult
    shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/1")))
    assertEquals(listOf(Uri.parse("content://files/1")), picked!!.toList())

    // With activity checking on, Robolectric throws when no activity can handle a started intent;
    // onShowFileChooser is then expected to return false.
    shadowOf(main.application).checkActivities(true)
    assertFalse(shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { }, params))
  }

  @Test
  fun bridgeGivesTheStoredTokenAndReportsEvents() {
    val main = start()
    val bridge = main.bridge()
    // The bridge gives the token kept in the settings preferences, which here equals the stub's
    // random per-run id.
    assertEquals(FirebaseMessaging.getInstance().token.result, bridge.getFirebaseToken())
    main.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit()
    // With the settings cleared, the bridge answers "nil".
    assertEquals("nil", bridge.getFirebaseToken())
    // A new token given to the messaging service is stored, and the bridge then returns it.
    Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("fresh")
    assertEquals("fresh", bridge.getFirebaseToken())

    bridge.onUserRegistered()
    bridge.onUserTopUp()
    val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
    assertTrue(events.any { it.contains("user_register") })
    assertTrue(events.any { it.contains("user_top_up") })
    // The device id must be lower-case colon-separated hex or empty, the form
    // Methods.getMacAddress returns.
    assertTrue(Regex("([0-9a-f]{2}(:[0-9a-f]{2})*)?").matches(bridge.getDeviceId()))
  }
}
