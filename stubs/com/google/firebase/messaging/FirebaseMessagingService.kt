// Stand-in for Firebase Messaging's service (its server can't be reached here). A message arrives
// as the started Intent: "from", "notification.title" and "notification.body" for the notification
// part, every other extra as data.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

  private val NOTIFICATION = "notification."

  open fun onNewToken(token: String) {}

  open fun onMessageReceived(remoteMessage: RemoteMessage) {}

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val extras = intent?.extras
    if (extras != null) {
      val keys = extras.keySet()
      val data = keys.filter { it != "from" && !it.startsWith(NOTIFICATION) }
        .associateWith { extras.getString(it).orEmpty() }
      val notification = if (keys.any { it.startsWith(NOTIFICATION) })
        RemoteMessage.Notification(extras.getString(NOTIFICATION + "title"), extras.getString(NOTIFICATION + "body"))
      else null
      onMessageReceived(RemoteMessage(extras.getString("from"), data, notification))
    }
    stopSelf(startId)
    return START_NOT_STICKY
  }
}
