// Stand-in for Firebase Messaging's message (its server can't be reached here).
package com.google.firebase.messaging

class RemoteMessage(val from: String?, val data: Map<String, String>, val notification: Notification?) {

  class Notification(val title: String?, val body: String?)
}
