// Stand-in for Firebase Messaging (its server can't be reached here): the token is a random id
// made once per run.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

  companion object {
    private val inst = FirebaseMessaging()

    fun getInstance() = inst
  }

  private val id = UUID.randomUUID().toString()

  val token: Task<String>
    get() = Tasks.forResult(id)
}
