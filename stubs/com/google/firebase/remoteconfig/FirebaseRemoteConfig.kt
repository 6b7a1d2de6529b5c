// Stand-in for Firebase Remote Config (not served here, and its server can't be reached).
// Defaults come from the XML resource given to setDefaultsAsync. fetchAndActivate plays the server:
// it reads the Java properties file named by the system property "remote.config" and makes those
// values the active set; with no such file it fails as an unreachable server does.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.IOException
import java.util.Properties

class FirebaseRemoteConfig private constructor() {

  companion object {
    private val inst = FirebaseRemoteConfig()

    fun getInstance() = inst
  }

  private val defaults = HashMap<String, String>()
  private var active: Map<String, String> = emptyMap()

  /** Every fetch reads the file anew, so the fetch interval is not kept. */
  fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

  fun setDefaultsAsync(resourceId: Int): Task<Void?> {
    val parser = ActivityThread.currentApplication().resources.getXml(resourceId)
    var key = ""
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
      if (parser.eventType != XmlPullParser.START_TAG) continue
      when (parser.name) {
        "key" -> key = parser.nextText().trim()
        "value" -> defaults[key] = parser.nextText()
      }
    }
    return Tasks.forResult(null)
  }

  fun fetchAndActivate(): Task<Boolean> {
    val file = System.getProperty("remote.config")?.let { File(it) }
    if (file == null || !file.isFile) return Tasks.forException(IOException("remote config server unreachable"))
    val props = Properties()
    file.reader().use { props.load(it) }
    active = props.stringPropertyNames().associateWith { props.getProperty(it) }
    return Tasks.forResult(true)
  }

  fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

  fun getLong(key: String): Long = getString(key).trim().toLongOrNull() ?: 0L

  fun getBoolean(key: String): Boolean = getString(key).trim().lowercase() in setOf("1", "true", "yes", "on")
}
