/*
 * Writes debug messages straight to Android's log under the caller's tag.
 */
package com.ss.common

import android.util.Log

object Logger {

  fun d(tag: String, msg: String) {
    Log.d(tag, msg)
  }
}
