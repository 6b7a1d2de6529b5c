// Stand-in for Firebase Remote Config's settings (not served here). Every fetch of the stand-in
// reads its file anew, so the fetch interval is taken and not kept.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {

  class Builder {
    fun setMinimumFetchIntervalInSeconds(seconds: Long) = this

    fun build() = FirebaseRemoteConfigSettings()
  }
}
