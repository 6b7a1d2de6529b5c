// Stand-in for Firebase Remote Config's settings (not served here): holds the fetch interval only.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {

  class Builder {
    private var interval = 0L

    fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder {
      interval = seconds
      return this
    }

    fun build() = FirebaseRemoteConfigSettings(interval)
  }
}
