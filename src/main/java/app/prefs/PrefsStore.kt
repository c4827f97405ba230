/*
 * Base for singleton settings stores: a subclass names its preferences file and declares delegated
 * properties through the pref factories, and each read or write goes straight to
 * SharedPreferences. The file is opened on first property access, not at construction.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.pelvenia.color.paint.creationphoto.ZApp
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class PrefsStore {
    /**
     * Lazy so that the abstract file name and the application instance are only needed on first
     * use; the one opened instance is then shared by all delegates of this store.
     */
    private val prefsLazy = lazy { ZApp.getInstance().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE) }

    abstract fun getPrefsName(): String

    val prefs: SharedPreferences get() = prefsLazy.value

    fun booleanPref(defValue: Boolean): ReadWriteProperty<Any, Boolean> {
        return object : ReadWriteProperty<Any, Boolean> {
            override fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
                // The key is the delegated property's name, so renaming a property leaves its
                // stored value behind and reads fall back to defValue.
                return prefs.getBoolean(property.name, defValue)
            }

            override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
                prefs.edit().putBoolean(property.name, value).apply()
            }
        }
    }

    fun intPref(defValue: Int): ReadWriteProperty<Any, Int> {
        return object : ReadWriteProperty<Any, Int> {
            override fun getValue(thisRef: Any, property: KProperty<*>): Int {
                return prefs.getInt(property.name, defValue)
            }

            override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
                prefs.edit().putInt(property.name, value).apply()
            }
        }
    }

    fun stringPref(defValue: String?): ReadWriteProperty<Any, String?> {
        return object : ReadWriteProperty<Any, String?> {
            override fun getValue(thisRef: Any, property: KProperty<*>): String? {
                return prefs.getString(property.name, defValue)
            }

            override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
                prefs.edit().putString(property.name, value).apply()
            }
        }
    }
}
