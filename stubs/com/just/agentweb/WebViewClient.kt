// Stand-in for AgentWeb's WebViewClient (AgentWeb is not served here).
package com.just.agentweb

open class WebViewClient : android.webkit.WebViewClient()
