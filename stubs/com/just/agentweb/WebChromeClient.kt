// Stand-in for AgentWeb's WebChromeClient (AgentWeb is not served here): moves the default
// progress indicator, when there is one.
package com.just.agentweb

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar

open class WebChromeClient : android.webkit.WebChromeClient() {

  internal var indicator: ProgressBar? = null

  override fun onProgressChanged(view: WebView, newProgress: Int) {
    indicator?.progress = newProgress
    indicator?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
  }
}
