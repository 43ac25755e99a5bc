/*
 * Static helpers over the app's default SharedPreferences, with get and put overloads for Int,
 * Boolean, Long and String picked by the type of the default or value. Every call fetches the
 * preferences again from the context that CaravanDriverApp stores in ContextService. So these
 * helpers can be used only after that onCreate has run. Each write opens its own editor and
 * commits it before returning.
 */
package com.velvilia.driver.data.preference

import android.content.SharedPreferences
import android.preference.PreferenceActivity
import android.preference.PreferenceManager

import com.velvilia.driver.service.ContextService

class SharedPreferenceHelper : PreferenceActivity() {

    companion object {

        /**
         * The !! throws NullPointerException when ContextService has no app context yet. That
         * happens before any of the null checks below are reached.
         */
        private val preferences: SharedPreferences?
            get() {
                val appContext = ContextService.instance.appContext
                return PreferenceManager.getDefaultSharedPreferences(
                    appContext!!.applicationContext
                )
            }

        /**
         * Each access to this property returns a new Editor. So callers copy it into a local and
         * put and commit on that same instance, as every method below does.
         */
        private val editor: SharedPreferences.Editor?
            get() {

                val preferences = preferences

                return preferences?.edit()
            }

        fun getPref(key: String, defValue: Int): Int {

            val preferences = preferences
            // If the key holds a value of a different type, getInt throws ClassCastException
            // instead of returning defValue.
            return if (preferences != null) {
                preferences.getInt(key, defValue)
            } else defValue
        }

        fun putPref(key: String, `val`: Int) {

            val editor = editor
            if (editor != null) {
                editor.putInt(key, `val`)
                // commit writes to storage on the calling thread and returns a success flag, which
                // is discarded here.
                editor.commit()
            }
        }

        fun getPref(key: String, defValue: Boolean): Boolean {

            val preferences = preferences
            return if (preferences != null) {
                preferences.getBoolean(key, defValue)
            } else defValue
        }

        fun putPref(key: String, `val`: Boolean) {

            val editor = editor
            if (editor != null) {
                editor.putBoolean(key, `val`)
                editor.commit()
            }
        }

        fun getPref(key: String, defValue: Long): Long {

            val preferences = preferences
            return if (preferences != null) {
                preferences.getLong(key, defValue)
            } else defValue
        }

        fun putPref(key: String, `val`: Long) {

            val editor = editor
            if (editor != null) {
                editor.putLong(key, `val`)
                editor.commit()
            }
        }

        fun getPref(key: String, defValue: String): String {

            val preferences = preferences
            return if (preferences != null) {
                // getString can return null when null was stored, and the elvis operator then
                // falls back to defValue so the return type stays non-null.
                preferences.getString(key, defValue) ?: defValue
            } else defValue
        }

        fun putPref(key: String, `val`: String) {

            val editor = editor
            if (editor != null) {
                editor.putString(key, `val`)
                editor.commit()
            }
        }

        /**
         * Deletes only this key, so a later getPref on it returns the default passed in.
         */
        fun removePref(key: String) {

            val editor = editor
            if (editor != null) {
                editor.remove(key)
                editor.commit()
            }
        }

        /**
         * Removes every key in the default preferences file, including keys written by code other
         * than this helper.
         */
        fun clear() {

            val editor = editor
            if (editor != null) {
                editor.clear()
                editor.commit()
            }
        }
    }
}
