/*
 * Handles logout and notification setup for the main screen. onLogout reloads the repository with
 * the saved auth token and sends the logout request. At once, without waiting for the reply, it
 * deletes the local user and clears the token, push state and flags. It then posts 1 to the logout
 * observer and cancels the scheduled alarm. The server's reply only produces a toast.
 */
package com.velvilia.driver.viewmodel

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.network.ServerResponse
import com.velvilia.driver.network.model.response.GenericResponse
import com.velvilia.driver.reciever.AlarmReceiver
import com.velvilia.driver.repo.DriverRepository
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.NetworkCheck
import com.pusher.pushnotifications.PushNotifications

import java.text.ParseException

import org.json.JSONException

import retrofit2.Response

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private var context : Context

    init {
        // Keeps the application context, not a screen, so toasts and the alarm service can be used
        // for the ViewModel's whole lifetime.
        context = application.applicationContext
    }

    private val mutableLiveData = MutableLiveData<Int?>()
    private var driverRepository: DriverRepository? = null

    /**
     * Must run before setUpNotificationsAuth, which otherwise meets a null repository and throws.
     */
    fun init() {
        val pref = SharedPreferenceHelper.getPref(CONSTANT.AUTH_TOKEN, "")
        driverRepository = DriverRepository.getInstance(pref)
    }

    fun onLogout() {

        init()
        if (NetworkCheck.isNetworkAvailable()) {
            driverRepository!!.logout(object : ServerResponse<Response<GenericResponse<*>>> {
                @Throws(ParseException::class, JSONException::class)
                override fun sendData(response: Response<GenericResponse<*>>) {
                    Toast.makeText(context, response.body()?.message ?: response.message(), Toast.LENGTH_SHORT).show()
                }

                @Throws(ParseException::class, JSONException::class)
                override fun sendError(throwable: Throwable) {}
            })
            try {
                driverRepository!!.deleteUser()
                SharedPreferenceHelper.putPref(CONSTANT.AUTH_TOKEN, "")
                PushNotifications.clearAllState()
                SharedPreferenceHelper.putPref(CONSTANT.IS_NOTIF_AUTH, false)
                SharedPreferenceHelper.putPref(CONSTANT.IS_TRIP_ALARM_SCHEDULE, "")
                // 1 is the only value this class posts, marking that logout finished locally.
                mutableLiveData.value = 1
                cancelAllAlarm()
            } catch (e: Exception) {
            }
        } else {
            // Offline, nothing is cleared locally and the user record remains.
            Toast.makeText(context, "No Internet Available", Toast.LENGTH_SHORT).show()
        }
    }

    private fun cancelAllAlarm() {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        // Rebuilds a PendingIntent matching the scheduled one, with the same receiver class and
        // request code, so AlarmManager can find it. Cancelling the PendingIntent as well stops it
        // from being reused later.
        val pendingIntent = PendingIntent.getBroadcast(context, CONSTANT.ALARM_PENDING_INTENT_ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    fun onLogoutObserver(): MutableLiveData<Int?> {
        return mutableLiveData
    }

    fun setUpNotificationsAuth(){
        driverRepository!!.setUpNotificationsAuth()
    }
}
