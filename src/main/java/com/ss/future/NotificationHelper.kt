/*
 * Supplies notification builders tied to a single per-app channel whose id is the package name
 * plus a fixed suffix. On Android O and later, the channel is created on first use with the
 * requested importance, using the app name and a description string as labels. Older releases get
 * a builder with no channel.
 */
package com.ss.future

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

class NotificationHelper {

  companion object {
    fun getBuilder(context: Context): NotificationCompat.Builder {
      val channelId = context.packageName + ".NOTIFICATION_MPLUS"
      val mBuilder: NotificationCompat.Builder
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        prepareChannel(context, channelId, NotificationManager.IMPORTANCE_HIGH)
        mBuilder = NotificationCompat.Builder(context, channelId)
      } else {
        mBuilder = NotificationCompat.Builder(context)
      }
      return mBuilder
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun prepareChannel(
      context: Context,
      id: String,
      importance: Int
    ) {
      val appName: String = context.getString(R.string.app_name)
      val description = context.getString(R.string.notifications_channel_description)
      val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // The channel is created only when missing, so repeated calls do not create a new one.
      if (nm.getNotificationChannel(id) == null) {
        val nChannel = NotificationChannel(id, appName, importance)
        nChannel.description = description
        nm.createNotificationChannel(nChannel)
      }
    }
  }
}
