package com.ss.berris.impl

import android.content.Context
import com.ss.common.DefaultApplication
import java.net.NetworkInterface

object Methods {

  /** The last part of the package name: com.ss.future gives "future". */
  fun getPackageNameSuffix(context: Context): String {
    return context.packageName.substringAfterLast('.')
  }

  @Suppress("DEPRECATION")
  fun getVersionCode(): Int {
    val app = DefaultApplication.getInstance()
    return app.packageManager.getPackageInfo(app.packageName, 0).versionCode
  }

  /**
   * The hardware address of wlan0, else of the first non-loopback interface that has one, as
   * lower-case colon-separated hex; "" when there is none.
   */
  fun getMacAddress(context: Context): String {
    return try {
      val all = NetworkInterface.getNetworkInterfaces()?.toList() ?: return ""
      val nif = all.firstOrNull { it.name == "wlan0" && it.hardwareAddress?.isNotEmpty() == true }
        ?: all.firstOrNull { !it.isLoopback && it.hardwareAddress?.isNotEmpty() == true }
        ?: return ""
      nif.hardwareAddress.joinToString(":") { "%02x".format(it) }
    } catch (e: Exception) {
      ""
    }
  }
}
