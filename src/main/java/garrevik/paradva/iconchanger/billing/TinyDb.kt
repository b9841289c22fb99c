/*
 * Keeps boolean flags in the default SharedPreferences, so every TinyDb in the app reads the same
 * values; PayTest reads "purchased" this way.
 */
package garrevik.paradva.iconchanger.billing

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

/**
 * Flags kept in the app's default SharedPreferences.
 */
class TinyDb(context: Context) {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getBoolean(key: String): Boolean {
        // A key that was never written reads as false.
        return preferences.getBoolean(key, false)
    }

    fun putBoolean(key: String, value: Boolean) {
        // apply updates the in-memory values at once, so a getBoolean right after sees the new
        // value.
        preferences.edit().putBoolean(key, value).apply()
    }
}
