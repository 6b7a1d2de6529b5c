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

  private var settings = FirebaseRemoteConfigSettings.Builder().build()
  private val defaults = HashMap<String, String>()
  private var active: Map<String, String> = emptyMap()

  fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
    this.settings = settings
    return Tasks.forResult(null)
  }

  fun setDefaultsAsync(resourceId: Int): Task<Void?> {
    val parser = ActivityThread.currentApplication().resources.getXml(resourceId)
    var key: String? = null
    var tag: String? = null
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
      when (parser.eventType) {
        XmlPullParser.START_TAG -> { tag = parser.name; if (tag == "entry") key = null }
        XmlPullParser.TEXT -> if (tag == "key") key = parser.text.trim() else if (tag == "value") defaults[key!!] = parser.text
        XmlPullParser.END_TAG -> { if (parser.name == "entry" && key != null) defaults.putIfAbsent(key, ""); tag = null }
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
