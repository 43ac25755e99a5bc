/*
 * Groups helpers for UI (locale, keyboard, store link), phone number spacing, logging, Gson
 * conversion of RangeBound maps and a foreground-service check; none keeps state between calls, so
 * each can be called on its own.
 */
package com.velvilia.driver.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.velvilia.driver.data.pojo.RangeBound
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.HashMap
import java.util.Locale

object Utils {
    fun setLocale(activity: Activity, local: String) {
        val locale = Locale(local)
        Locale.setDefault(locale)
        val config = Configuration()
        // Devices above API 17 use setLocale, older ones assign the locale field; only API 24 also
        // gets an explicit LocaleList.
        if (Build.VERSION.SDK_INT > 17) {
            config.setLocale(locale)
        } else {
            config.locale = locale
        }
        if (Build.VERSION.SDK_INT == 24)
            config.setLocales(LocaleList(locale))

        // Applies the new configuration to the base context's resources so later resource lookups
        // use it.
        activity.baseContext.resources.updateConfiguration(config, activity.baseContext.resources.displayMetrics)
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Splits into parts of 2, 3 and the rest, e.g. "0612345678" becomes "06 123 45678"; fewer than
     * 5 characters makes substring throw.
     */
    fun formate(phoneNumber: String): String {
        var first = phoneNumber.substring(0, 2)
        var second = phoneNumber.substring(2, 5)
        var third = phoneNumber.substring(5)
        return first + " " + second + " " + third
    }

    fun showKeyboard(activity: Activity) {
        val v = activity.currentFocus
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        assert(imm != null && v != null)
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }

    fun openInPlayStore(activity: Activity) {
        val appPackageName = activity.packageName; // getPackageName() from Context or Activity object
        try {
            // Opens the Play Store app by its market URI; when no app handles it, the web listing
            // opens instead.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }

    }

    fun logError(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun hashMapToString(rangeMap: HashMap<String, RangeBound>?): String? {
        if (rangeMap == null) return null
        // The TypeToken keeps the map's generic types, which Gson needs to write the RangeBound
        // values and to read them back as that class in stringToHashMap.
        return Gson().toJson(rangeMap, object : TypeToken<HashMap<String?, RangeBound?>?>() {}.getType())
    }

    fun stringToHashMap(json: String?): HashMap<String?, RangeBound?>? {
        // Null in gives null out, mirroring hashMapToString.
        if (json == null) return null
        return Gson().fromJson(json, object : TypeToken<HashMap<String?, RangeBound?>?>() {}.getType())
    }

    fun isServiceRunningInForeground(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE removes the result cap; returns true only if a service with this exact
        // class name is running and marked foreground.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.getName() == service.service.className) {
                if (service.foreground) {
                    return true
                }
            }
        }
        return false
    }


}
