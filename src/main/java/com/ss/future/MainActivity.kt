/*
 * Hosts a web page in an AgentWeb-managed WebView whose URL comes from RemoteConfig, and connects
 * it to native features. Links to other hosts go to the OS, and file inputs launch a system
 * chooser whose result comes back through onActivityResult via the uploadMessage callback. A
 * JavaScript bridge lets the page read the device id and the FCM token that preloadFcmToken stores
 * in the "settings" preferences. The page can also report registration and top-up events to both
 * analytics wrappers. On start, the activity compares a remote latest version with the installed
 * one and may block with an update dialog.
 */
package com.ss.future

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient
import com.ss.berris.impl.Methods
import com.ss.common.Logger
import configs.RemoteConfig

class MainActivity : AppCompatActivity() {

  /**
   * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
   * press always show the toast.
   */
  private var pressBackTime: Long = 0

  /**
   * "settings" preferences, shared with WebAppInterface; MyFirebaseMessagingService writes
   * FcmToken to the same file.
   */
  private lateinit var configs: SharedPreferences

  /**
   * Assigned in onCreate once AgentWeb is built; onKeyDown reads it for back navigation.
   */
  private lateinit var webView: WebView


  private val TAG = "WebbbbView"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    // Must be opened before WebAppInterface is built and before preloadFcmToken runs, because both
    // use it.
    configs = getSharedPreferences("settings", Context.MODE_PRIVATE)

    // Web view configs
    val url = RemoteConfig().getString(RemoteConfig.MAIN_URL)
    Log.d(TAG, "url: $url")

    // Builds a WebView that fills R.id.root, with a progress indicator, the AndroidInterface
    // bridge and custom clients, then loads url.
    val agentWeb = AgentWeb.with(this)
      .setAgentWebParent(findViewById<ViewGroup>(R.id.root), RelativeLayout.LayoutParams(-1, -1))//传入AgentWeb的父控件
      .useDefaultIndicator()
      .addJavascriptInterface("AndroidInterface", WebAppInterface(this, configs))
      .setWebViewClient(object : WebViewClient() {
        // Returning true consumes the navigation so the WebView does not load it; returning false
        // lets the WebView load it in place.
        override fun shouldOverrideUrlLoading(webView: WebView?, webResourceRequest: WebResourceRequest?): Boolean {
          var url = webResourceRequest?.url.toString()
          Log.d(TAG, "跳转URL: $url")
          // Scheme and host are lowercased so the check ignores case. A null request leaves both
          // null and falls through to false. Example: an https link to any other host opens
          // outside the app, while the allowed host or a non-http scheme stays in the WebView.
          val scheme = webResourceRequest?.url?.scheme?.lowercase()
          val host = webResourceRequest?.url?.host?.lowercase()
          if ((scheme == "https" || scheme == "http") && host != "www.app-host.example") {
            // If no activity can take the link, a toast is shown instead; in both cases true is
            // returned, so the WebView never loads the external link itself.
            try { // Otherwise allow the OS to handle it
              val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
              startActivity(intent)
            } catch (e: Exception) {
              Toast.makeText(this@MainActivity, "无法跳转浏览器", Toast.LENGTH_SHORT).show()
            }
            return true
          }
          return false
        }
      })
      .setWebChromeClient(object : com.just.agentweb.WebChromeClient() {
        override fun onShowFileChooser(
          webView: WebView?,
          filePathCallback: ValueCallback<Array<Uri>>?,
          fileChooserParams: FileChooserParams?
        ): Boolean {
          Logger.d(TAG, "onShowFileChooser")

          // Only one chooser can be pending. An earlier callback is completed with null, which
          // cancels its page-side request, before the new callback is stored.
          if (uploadMessage != null) {
            uploadMessage!!.onReceiveValue(null)
            uploadMessage = null
          }
          uploadMessage = filePathCallback
          val intent = fileChooserParams!!.createIntent()
          try {
            startActivityForResult(intent, REQUEST_SELECT_FILE)
          } catch (e: ActivityNotFoundException) {
            // Clearing the callback and returning false signals that this callback will not be
            // invoked.
            uploadMessage = null
            Toast.makeText(this@MainActivity, "Cannot open file chooser", Toast.LENGTH_LONG).show()
            return false
          }
          return true
        }
      })
      .createAgentWeb()
      .ready()
      .go(url)

    // The underlying WebView is kept so onKeyDown can walk its history.
    webView = agentWeb.getWebCreator()!!.webView
    // Runs after the page load has started and may show a non-cancelable dialog that ends the
    // activity.
    checkForUpdate()

    preloadFcmToken()


    val deviceId = Methods.getMacAddress(this)
    Log.d(TAG, "deviceId: $deviceId")

    val rc = RemoteConfig()
    // The fetched value is only logged.
    rc.getStringAsync("test_fetch_client") {
      Log.d(TAG, "test -> $it")
    }

    FIreAnalytics.report(this, "launch")
    AppsFlyerAnalytics.report(this, "launch")
  }

  /**
   * Pending file-chooser callback, set in onShowFileChooser and consumed exactly once in
   * onActivityResult.
   */
  private var uploadMessage: ValueCallback<Array<Uri>>? = null
  private val REQUEST_SELECT_FILE = 100

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    Logger.d(TAG, "onActivityResult")
    if (requestCode == REQUEST_SELECT_FILE) {
      // A null callback means the request was already completed or replaced, so the result is
      // dropped. parseResult yields null when the user cancels, which completes the page request
      // with no files.
      if (uploadMessage == null) return
      uploadMessage!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent))
      uploadMessage = null
    }
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back first walks the WebView history, and the page goes back even though the key is
      // reported as not handled.
      if (webView.canGoBack()) {
        webView.goBack() // goBack()表示返回网页Webview的上一页面
        return false
      }
      // Outside history, a press 1000 ms or more after the last toast only shows the toast again.
      // A second press within 1000 ms reaches super and closes the activity. For example, with
      // presses at 5000 and 5600 ms, the first shows the toast and the second exits.
      if (System.currentTimeMillis() - pressBackTime >= 1000) {
        pressBackTime = System.currentTimeMillis()
        Toast.makeText(this@MainActivity, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show()
        return false
      }
    }
    return super.onKeyDown(keyCode, event)
  }

  /**
   * Opens url in whatever activity handles ACTION_VIEW, and returns false instead of throwing when
   * starting it fails.
   */
  fun start(url: String): Boolean {
    return try {
      val uri = Uri.parse(url)
      //用ACTION_VIEW的打开方式
      val intent = Intent(Intent.ACTION_VIEW, uri)
      startActivity(intent)
      true
    } catch (e: Exception) {
      e.printStackTrace()
      false
    }
  }


  /**
   * Forces an update when the remote LATEST_VERSION exceeds the installed version code. The dialog
   * cannot be cancelled, and its dismiss listener finishes the activity after either button. The
   * app therefore stays open only when no newer version is configured.
   */
  private fun checkForUpdate() {
    val rc = RemoteConfig()
    if (rc.getInt(RemoteConfig.LATEST_VERSION) > Methods.getVersionCode()) {
      AlertDialog.Builder(this)
        .setTitle(R.string.update_required)
        .setMessage(R.string.update_required_content)
        .setNegativeButton(R.string.quit) { dialog, _ ->
          dialog.dismiss()
        }
        .setPositiveButton(R.string.update) { dialog, _ ->
          val pkgName = RemoteConfig().getString(RemoteConfig.LATEST_VERSION_PACKAGE)
          // The store page uses this app's own package when the remote package value is empty.
          start("https://play.google.com/store/apps/details?id=" + if (pkgName.isEmpty()) packageName else pkgName)
          dialog.dismiss()
        }
        .setCancelable(false)
        .setOnDismissListener {
          finish()
        }
        .show()
    }
  }

  /**
   * Fetches the FCM token asynchronously and caches it under FcmToken for getFirebaseToken. On
   * failure it stores "error" instead, so the page can tell a failed fetch from the "nil" default
   * of a token not yet stored.
   */
  private fun preloadFcmToken() {
    Log.d(TAG, "Fetching FCM registration token")
    FirebaseMessaging.getInstance().token
      .addOnCompleteListener(OnCompleteListener<String?> { task ->
        if (!task.isSuccessful) {
          Log.w(TAG, "Fetching FCM registration token failed", task.exception)
          configs.edit().putString("FcmToken", "error").apply()
          return@OnCompleteListener
        }

        // Get new FCM registration token
        val token = task.result

        configs.edit().putString("FcmToken", token).apply()
        Log.d(TAG, "token: $token")
      })
  }

  class WebAppInterface
  /** Instantiate the interface and set the context  */(private val context: Context, private val configs: SharedPreferences) {
    private val TAG = "WebbbbView"

    /** Show a toast from the web page  */
    @JavascriptInterface
    fun makeToast() {
      Toast.makeText(context, "TOAST", Toast.LENGTH_LONG).show()
    }

    @JavascriptInterface
    fun onUserRegistered() {
      Log.d(TAG, "onUserRegistered")
      FIreAnalytics.report(context, "user_register")
      AppsFlyerAnalytics.report(context, "user_register")

    }

    @JavascriptInterface
    fun getDeviceId(): String {
      val deviceId = Methods.getMacAddress(context)
      Log.d(TAG, "getDeviceId: $deviceId")
      return deviceId
    }

    @JavascriptInterface
    fun getFirebaseToken(): String {
      // Returns "nil" until a token is stored, "error" if fetching failed, and the token
      // otherwise.
      val token = configs.getString("FcmToken", "nil") ?: "nil"
      Log.d(TAG, "getFirebaseToken: $token")
      return token
    }

    @JavascriptInterface
    fun onUserTopUp() {
      Log.d(TAG, "onUserTopUp")
      FIreAnalytics.report(context, "user_top_up")
      AppsFlyerAnalytics.report(context, "user_top_up")
    }
  }
}
