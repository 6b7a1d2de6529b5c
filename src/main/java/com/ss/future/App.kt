/*
 * Application start-up that sets up the AppsFlyer SDK with a dev key, starts tracking and turns on
 * its debug logging.
 */
package com.ss.future

import com.appsflyer.AppsFlyerLib
import com.ss.common.DefaultApplication

class App : DefaultApplication() {
    override fun onCreate() {
        super.onCreate()
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this)
        AppsFlyerLib.getInstance().start(this)
        AppsFlyerLib.getInstance().setDebugLog(true)


    }
}
