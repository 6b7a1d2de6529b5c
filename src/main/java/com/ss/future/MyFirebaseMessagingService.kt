/*
 * Handles FCM callbacks. New tokens are cached in the same "settings" preferences that
 * MainActivity reads, and each incoming message becomes a high-priority notification. Data
 * payloads supply the title and body directly. Messages without data fall back to the notification
 * part, using "empty" for missing fields. Tapping the notification opens SplashActivity.
 */
package com.ss.future

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ss.common.util.CommonUtil

class MyFirebaseMessagingService : FirebaseMessagingService() {

  private val TAG = "FcmService"

  override fun onCreate() {
    super.onCreate()
    Log.d(TAG, "onCreate:")
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)
    Log.d(TAG, "onNewToken: $token")

    // Overwrites any token stored by preloadFcmToken, so the web page sees the refreshed value.
    getSharedPreferences("settings", Context.MODE_PRIVATE)
      .edit().putString("FcmToken", token).apply()
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    Log.d(TAG, "From: ${remoteMessage.from}")
    // Check if message contains a data payload.
    if (remoteMessage.data.isNotEmpty()) {
      Log.d(TAG, "Message data payload: " + remoteMessage.data)
      popupNotification(remoteMessage.data)
    } else {
      Log.d(TAG, "Message but data is empty")
      val title = remoteMessage.notification?.title ?: "empty"
      val body = remoteMessage.notification?.body ?: "empty"

      popupNotification(mapOf("title" to title, "body" to body))
    }
  }

  private fun popupNotification(data: Map<String, String>,
    largeIconRes: Bitmap? = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)) {
    var mBuilder = NotificationHelper.getBuilder(this)
    mBuilder.setAutoCancel(true)
    mBuilder.setSmallIcon(R.drawable.ic_launcher) // notification icon
    mBuilder.setContentTitle(data["title"]) // title for notification
    mBuilder.setContentText(data["body"])// message for notification
    mBuilder.priority = NotificationCompat.PRIORITY_HIGH
    mBuilder.setLargeIcon(largeIconRes)

    val intent = Intent(this, SplashActivity::class.java)
    // A random request code keeps each PendingIntent distinct instead of matching an earlier one.
    val contentIntent = PendingIntent.getActivity(this,
      CommonUtil.getRandom(100000, 0),
      intent, PendingIntent.FLAG_IMMUTABLE)
    mBuilder.setContentIntent(contentIntent)

    val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The fixed id 1 means each new notification replaces the previous one instead of stacking.
    mNotificationManager.notify(1, mBuilder.build())
  }

}
