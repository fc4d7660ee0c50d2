/*
 * Keeps the session and user settings in a private SharedPreferences file; each property reads
 * storage on every get and writes it back with apply() on every set. The token alone decides
 * isSignedIn, and normalise tidies any server address before it is stored.
 */
package za.co.galbetro.pantry.data

import android.content.Context
import android.content.SharedPreferences
import za.co.galbetro.pantry.BuildConfig

class SessionStore(context: Context) {

    private val prefs = context.getSharedPreferences("pantry_session", Context.MODE_PRIVATE)

    /** The server address typed at login; the build's default until one is stored. */
    var serverUrl: String
        get() = prefs.getString(KEY_SERVER, null) ?: BuildConfig.DEFAULT_SERVER
        set(value) = prefs.edit().putString(KEY_SERVER, normalise(value)).apply()

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    var currentHomeId: String?
        get() = prefs.getString(KEY_HOME, null)
        set(value) = prefs.edit().putString(KEY_HOME, value).apply()

    var userName: String?
        get() = prefs.getString(KEY_USER, null)
        set(value) = prefs.edit().putString(KEY_USER, value).apply()

    /**
     * Defaults to true when no value has been stored yet.
     */
    var remindersOn: Boolean
        get() = prefs.getBoolean(KEY_REMINDERS, true)
        set(value) = prefs.edit().putBoolean(KEY_REMINDERS, value).apply()

    var rememberedEmail: String?
        get() = prefs.getString("remembered_email", null)
        set(value) = prefs.edit().putString("remembered_email", value).apply()

    /**
     * A missing token and a blank one both count as signed out.
     */
    val isSignedIn: Boolean get() = !token.isNullOrBlank()

    /** Log out of the current account; the server URL key is left alone. */
    fun clearSession() {
        // Reminders and the remembered email survive too, as only these three keys are removed.
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_HOME)
            .remove(KEY_USER)
            .apply()
    }

    companion object {
        private const val KEY_HOME = "current_home_id"
        private const val KEY_REMINDERS = "reminders_on"
        private const val KEY_SERVER = "server_url"
        private const val KEY_TOKEN = "token"
        private const val KEY_USER = "user_name"

        fun normalise(url: String): String {
            var u = url.trim()
            if (!u.startsWith("http://") && !u.startsWith("https://")) u = "https://$u"
            if (!u.endsWith("/")) u += "/"
            return u
        }
    }
}
