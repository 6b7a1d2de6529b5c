/*
 * Logs a named analytics event with an empty parameter bundle through Firebase Analytics.
 */
package com.ss.future

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object FIreAnalytics {

    fun report(context: Context, event: String) {
        FirebaseAnalytics.getInstance(context).logEvent(event, Bundle())
    }

}
