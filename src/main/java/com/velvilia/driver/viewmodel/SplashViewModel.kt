/*
 * Fetches app start-up settings from the server, stores them in preferences and decides whether a
 * newer version needs attention. onGetInit sends a fixed initialize request. On an accepted reply,
 * checkVersionNumber writes the socket, Pusher, notification, alarm and speed-polling settings,
 * resets the shared repository and posts true or false to data. Errors and a missing network go to
 * apiNetworkError. fetchUser separately relays the repository's user through a MediatorLiveData
 * and depends on onGetInit having set driverRepository.
 */
package com.velvilia.driver.viewmodel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvilia.driver.data.db.entity.otp.VerifyOtpData
import com.velvilia.driver.data.pojo.RangeBound
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.network.ServerResponse
import com.velvilia.driver.network.model.request.initialize.InitializeRequest
import com.velvilia.driver.network.model.response.GenericResponse
import com.velvilia.driver.network.model.response.initialize.InitializeResponse
import com.velvilia.driver.repo.DriverRepository
import com.velvilia.driver.ui.dialog.LoaderDialog
import com.velvilia.driver.ui.fragment.SplashFragment
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.NetworkCheck
import com.velvilia.driver.utils.Utils

import retrofit2.Response

class SplashViewModel : ViewModel() {
    private var driverRepository: DriverRepository? = null
    private val TAG = SplashViewModel::class.java.simpleName

    /**
     * True when checkVersionNumber finds a newer server version that needs attention, false
     * otherwise.
     */
    val data = MutableLiveData<Boolean>()
    private val _apiNetworkError = MutableLiveData<String>()
    val apiNetworkError: LiveData<String>
        get() = _apiNetworkError

    /**
     * A mediator, so that fetchUser can attach the repository's user LiveData as a source and
     * forward its values.
     */
    private var _user = MediatorLiveData<VerifyOtpData?>()
    val user: LiveData<VerifyOtpData?>
        get() = _user

    /**
     * Also assigns driverRepository, which fetchUser reads, so this must run before fetchUser.
     */
    fun onGetInit(fragment: SplashFragment) {
        driverRepository = DriverRepository.getInstance("")
        if (NetworkCheck.isNetworkAvailable()) {
            val request = InitializeRequest(
                "driver",
                "android",
                "YOUR_API_KEY",
                "1.1",
                2
            )
            driverRepository!!.getInitialize(
                request,
                object :
                    ServerResponse<Response<GenericResponse<InitializeResponse>>> {
                    override fun sendData(response: Response<GenericResponse<InitializeResponse>>) {
                        // Hidden on every reply, before the body is checked.
                        LoaderDialog.hideLoader(fragment)
                        if (response.isSuccessful) {
                            if (response.body()!!.success!!) {
                                val initializeResponse = response.body()!!.data
                                // Only a 2xx reply with success true reaches the settings step.
                                checkVersionNumber(initializeResponse!!)
                            } else {
                                _apiNetworkError.value = response.body()!!.message
                            }
                        } else {
                            _apiNetworkError.value = response.message()
                        }
                    }

                    override fun sendError(throwable: Throwable) {
                        _apiNetworkError.value = throwable.localizedMessage
                    }
                })
        } else {
            _apiNetworkError.value = "No Internet Available"
        }
    }

    /**
     * Each value read with !! must be present: a missing one throws before the later preferences
     * are written, and data is posted only after every preference and the polling map are stored.
     */
    private fun checkVersionNumber(initializeResponse: InitializeResponse) {
        SharedPreferenceHelper.putPref(
            CONSTANT.SOCKET_URL,
            initializeResponse.url!!.socketAuth!!
        )
        SharedPreferenceHelper.putPref(
            CONSTANT.PUSHER_API_KEY,
            initializeResponse.envVariables!!.pusher!!.pusherappkey!!
        )
        SharedPreferenceHelper.putPref(
            CONSTANT.PUSHER_CLUSTER,
            initializeResponse.envVariables!!.pusher!!.cluster!!
        )
        SharedPreferenceHelper.putPref(
            CONSTANT.PUSHER_EVENT,
            initializeResponse.envVariables!!.pusher!!.event!!
        )

        // Only this setting has a fallback: without a tripReminder, the alarm time is stored as
        // 06:00.
        SharedPreferenceHelper.putPref(
            CONSTANT.ALARM_TIME,
            initializeResponse.envVariables?.tripReminder ?: "06:00"
        )

        SharedPreferenceHelper.putPref(
            CONSTANT.NOTIFICATION_AUTH_URL,
            initializeResponse.url!!.notificationAuth!!
        )

        SharedPreferenceHelper.putPref(
            CONSTANT.NOTIFICATION_PREFIX,
            initializeResponse.envVariables!!.notification!!.userPrefix!!
        )

        SharedPreferenceHelper.putPref(
            CONSTANT.NOTIFICATION_INSTANCE_ID,
            initializeResponse.envVariables!!.notification!!.instanceID!!
        )
        // Builds a map keyed by each entry's raw speed text. For example, speed "0-40" with
        // polling "5" gives RangeBound(0, 40, 5). Text without a dash gets the fixed bounds 70 and
        // 600 with its own polling value, and a null list leaves the map empty.
        val speedPollingRanges = initializeResponse.url!!.speedPollingRanges
        val rangeMap = HashMap<String, RangeBound>()
        speedPollingRanges?.forEach {

            val items = it.speed?.split("-")
            if (items!!.size > 1) {
                rangeMap[it.speed!!] = RangeBound(items[0].toInt(), items[1].toInt(), it.polling!!.toLong())
            } else {
                rangeMap[it.speed!!] = RangeBound(
                    70,
                    600,
                    it.polling!!.toLong()
                )
            }
        }
        // The whole map is stored as one string, so it fits in a single preference.
        SharedPreferenceHelper.putPref(
            CONSTANT.POLLING_RANGE,
            Utils.hashMapToString(rangeMap)!!
        )
        // Clears the repository singleton after the new settings are saved; the driverRepository
        // field keeps its reference to the old instance.
        DriverRepository.resetInstance()
        // "1" when the server forces the update and "0" otherwise; this is the value compared with
        // and stored under APP_VERSION_PRORITY.
        val updatePriority =
            if (initializeResponse.isForceUpdate) "1" else "0"

        // 1.1 is the installed app version
        if (initializeResponse.version!!.toDouble() > 1.1) {
            // A stored priority of "0", the default when nothing was stored, means no earlier
            // update was recorded, so the else branch stores the new priority and posts true.
            if (!SharedPreferenceHelper.getPref(CONSTANT.APP_VERSION_PRORITY, "0").equals("0", true)) {
                // Trace: with "1" stored and no forced update, the new value "0" differs, so "0"
                // is stored and true is posted. With "1" stored and a forced update, the values
                // match, so the branch below posts true because the priority is "1".
                if (!SharedPreferenceHelper.getPref(CONSTANT.APP_VERSION_PRORITY, "0").equals(updatePriority, true)) {
                    SharedPreferenceHelper.putPref(CONSTANT.APP_VERSION_PRORITY, updatePriority)
                    Log.e(TAG, "onResponse new update availaible: ")
                    data.value = true

                } else {
                    if(updatePriority.equals("1",true)){
                        data.value = true
                    }else{
                        data.value = false
                    }

                }
            } else {
                SharedPreferenceHelper.putPref(CONSTANT.APP_VERSION_PRORITY, updatePriority)
                Log.e(TAG, "onResponse new update availaible: ")
                data.value = true
            }

        } else {
            // When the server version is 1.1 or lower, false is posted and the stored priority is
            // left unchanged.
            Log.e(TAG, "onResponse app version same")
            data.value = false
        }
    }


    /**
     * Each value the repository's user LiveData emits is copied into _user, but only while user
     * has an active observer.
     */
    fun fetchUser() {
        _user.addSource(driverRepository?.fetchUser()!!) {
            _user.value = it
            Utils.logError(
                TAG,
                "addSource"
            )
        }
    }

}
