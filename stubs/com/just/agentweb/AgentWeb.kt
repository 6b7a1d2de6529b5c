// Stand-in for AgentWeb (not served here): builds a WebView in the given parent, with JavaScript
// on, the bridge objects, both clients and a thin progress bar as the default indicator.
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar

class AgentWeb private constructor(private val webCreator: WebCreator) {

  class WebCreator(val webView: WebView)

  companion object {
    fun with(activity: Activity) = Builder(activity)
  }

  fun getWebCreator(): WebCreator? = webCreator

  class Builder(private val activity: Activity) {
    private var parent: ViewGroup? = null
    private var params: ViewGroup.LayoutParams? = null
    private var indicator = false
    private val interfaces = LinkedHashMap<String, Any>()
    private var webViewClient: android.webkit.WebViewClient? = null
    private var webChromeClient: android.webkit.WebChromeClient? = null

    fun setAgentWebParent(parent: ViewGroup, params: ViewGroup.LayoutParams): Builder {
      this.parent = parent
      this.params = params
      return this
    }

    fun useDefaultIndicator(): Builder {
      indicator = true
      return this
    }

    fun addJavascriptInterface(name: String, obj: Any): Builder {
      interfaces[name] = obj
      return this
    }

    fun setWebViewClient(client: android.webkit.WebViewClient): Builder {
      webViewClient = client
      return this
    }

    fun setWebChromeClient(client: android.webkit.WebChromeClient): Builder {
      webChromeClient = client
      return this
    }

    /**
     * createAgentWeb and ready both return this same builder in the stub, while AgentWeb returns a
     * separate PreAgentWeb object from them.
     */
    fun createAgentWeb() = this

    fun ready() = this

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun go(url: String): AgentWeb {
      val webView = WebView(activity)
      webView.settings.javaScriptEnabled = true
      interfaces.forEach { (name, obj) -> webView.addJavascriptInterface(obj, name) }
      webViewClient?.let { webView.webViewClient = it }
      val chrome = webChromeClient ?: WebChromeClient()
      webView.webChromeClient = chrome
      parent!!.addView(webView, params)
      if (indicator) {
        val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        parent!!.addView(bar, ViewGroup.LayoutParams(-1, (3 * activity.resources.displayMetrics.density).toInt()))
        (chrome as? WebChromeClient)?.indicator = bar
      }
      webView.loadUrl(url)
      return AgentWeb(WebCreator(webView))
    }
  }
}
