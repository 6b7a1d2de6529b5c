/*
 * Stores the running Application in onCreate for static access; getInstance throws if called
 * before then.
 */
package com.ss.common

import android.app.Application

open class DefaultApplication : Application() {

  companion object {
    private var inst: DefaultApplication? = null

    fun getInstance(): DefaultApplication {
      return inst!!
    }
  }

  override fun onCreate() {
    super.onCreate()
    inst = this
  }
}
