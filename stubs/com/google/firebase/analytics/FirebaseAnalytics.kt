// Stand-in for Firebase Analytics (its server can't be reached here): events are written to the log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

  companion object {
    private val inst = FirebaseAnalytics()

    fun getInstance(context: Context) = inst
  }

  fun logEvent(name: String, params: Bundle?) {
    Log.i("FirebaseAnalytics", "event: $name $params")
  }
}
