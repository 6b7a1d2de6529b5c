/*
 * Logs a named AppsFlyer event for a context, always with an empty value map.
 */
package com.ss.future

import android.content.Context
import com.appsflyer.AppsFlyerLib

object AppsFlyerAnalytics {

    fun report(context: Context, event: String) {
        val eventValue: MutableMap<String, Any> = HashMap()
        AppsFlyerLib.getInstance().logEvent(context, event, eventValue)
    }

}
