/*
 * Reads Firebase Remote Config values whose keys are namespaced per build: every lookup appends
 * "_" and the result of Methods.getPackageNameSuffix to the given key. The synchronous getters
 * share a lazily set up FirebaseRemoteConfig through getConfig, which applies a 10-second minimum
 * fetch interval and the bundled defaults, then starts a fetch without waiting. They therefore
 * return whatever values are active at call time. getStringAsync instead runs its own fetch and
 * passes the value to a callback once that fetch ends.
 */
package configs

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.ss.berris.impl.Methods
import com.ss.common.DefaultApplication
import com.ss.common.R

class RemoteConfig {

    private var config: FirebaseRemoteConfig? = null

    companion object {
        //join to package name
        val MAIN_URL = "main_url"
        /**
         * WELCOME_PAGE, for instance, is read as "welcome_page_" followed by the suffix.
         */
        val WELCOME_PAGE = "welcome_page"
        val LATEST_VERSION = "latest_version"
        val LATEST_VERSION_PACKAGE = "latest_version_pName"
        val LANDING_PAGE = "landing_page"

        private val INTERVAL = 3600L

        private var inst: RemoteConfig? = null

        /**
         * Creates the shared instance on first call and returns that same one afterwards; a fresh
         * RemoteConfig() repeats the setup on its own first read.
         */
        fun getInstance(): RemoteConfig {
            if (inst == null)
                inst = RemoteConfig()
            return inst!!
        }

    }

    /**
     * Calling this early starts the first fetch before any value is read.
     */
    fun init() {
        getConfig()
    }

    private fun getConfig(): FirebaseRemoteConfig? {
        // Setup runs once per instance; later calls return the stored object unchanged.
        if (config == null) {
            config = FirebaseRemoteConfig.getInstance()
            val configSetting = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10)
                .build()
            config?.setConfigSettingsAsync(configSetting)
            config?.setDefaultsAsync(R.xml.remote_config_defaults)
            // Not awaited, so reads made before the fetch completes see defaults or previously
            // activated values.
            config?.fetchAndActivate()
        }
        return config
    }

    fun getStringAsync(key: String, then: (result: String) -> Unit) {
        val cfg = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(10)
            .build()
        cfg.setConfigSettingsAsync(configSettings)
        cfg.setDefaultsAsync(R.xml.remote_config_defaults)
        // Cancellation and failure both hand an empty string to then.
        cfg.fetchAndActivate()
            .addOnCanceledListener {
                then("")
            }
            .addOnFailureListener {
                then("")
            }
            .addOnCompleteListener {
                // Reads the suffixed key from cfg after the fetch has finished.
                try {
                    val lp = cfg.getString(key + "_" + Methods.getPackageNameSuffix(DefaultApplication.getInstance()))
                    Log.d("RemoteConfig", "fetchAndActivate: $key->${it.result}:$lp")
                    then(lp)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    fun getString(key: String): String {
        // Returns "" here only when config is null; a key missing both remotely and in defaults
        // gets Firebase's empty-string default.
        return getConfig()?.getString(key + "_" + Methods.getPackageNameSuffix(DefaultApplication.getInstance()))
            ?: ""
    }

    fun getBoolean(key: String): Boolean {

        // A key missing remotely and in defaults yields Firebase's default of false.
        return getConfig()?.getBoolean(
            key + "_" + Methods.getPackageNameSuffix(
                DefaultApplication.getInstance()
            )
        ) ?: false
    }

    fun getInt(key: String): Int {

        // The value is read as a Long and narrowed with toInt, so numbers outside the Int range
        // wrap around.
        return getConfig()?.getLong(
            key + "_" + Methods.getPackageNameSuffix(
                DefaultApplication.getInstance()
            )
        )?.toInt() ?: 0
    }
}
