/*
 * Reads SharedPreferences by key. Both methods open the named file in private mode and return the
 * stored value, whatever its type.
 */
package preferences

import android.content.Context

interface PreferencesApi {
    fun getValue(key: String, options: SharedPreferencesPigeonOptions): Any?

    fun readValue(key: String, options: SharedPreferencesPigeonOptions): Any?
}

class SharedPreferencesPigeonOptions(val fileName: String)

class PreferencesApiImpl(private val context: Context) : PreferencesApi {
    override fun getValue(key: String, options: SharedPreferencesPigeonOptions) =
        context.getSharedPreferences(options.fileName, Context.MODE_PRIVATE).all[key]

    override fun readValue(key: String, options: SharedPreferencesPigeonOptions) = getValue(key, options)
}
