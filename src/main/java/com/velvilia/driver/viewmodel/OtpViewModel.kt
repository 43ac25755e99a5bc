/*
 * Verifies a login code and asks for a new one, turning server replies into LiveData that a
 * fragment can observe. verifyOtp shows a loader and calls the repository. On an accepted reply
 * with a token, it stores the user, the auth token and the trip state before posting the payload
 * to data. Every refusal, HTTP failure, thrown error or missing network goes to apiNetworkError as
 * a message string instead. resendOtp only reports failures, so a successful resend posts nothing.
 */
package com.velvilia.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvilia.driver.data.db.entity.otp.VerifyOtpData
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.network.ServerResponse
import com.velvilia.driver.network.model.request.login.LoginRequest
import com.velvilia.driver.network.model.request.otp.OtpRequest
import com.velvilia.driver.network.model.response.GenericResponse
import com.velvilia.driver.network.model.response.login.LoginResponse
import com.velvilia.driver.repo.DriverRepository
import com.velvilia.driver.ui.dialog.LoaderDialog
import com.velvilia.driver.ui.fragment.OtpFragment
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.NetworkCheck

import retrofit2.Response

class OtpViewModel : ViewModel() {
    private var driverRepository: DriverRepository? = null
    private val TAG = OtpViewModel::class.java.simpleName

    /**
     * Receives the verified login payload once per accepted verification, with isTripStarted
     * already set on it.
     */
    val data = MutableLiveData<VerifyOtpData>()
    private val _apiNetworkError = MutableLiveData<String>()
    /**
     * Read-only view of error messages: both methods and the offline check post here.
     */
    val apiNetworkError: LiveData<String>
        get() = _apiNetworkError


    fun verifyOtp(fragment: OtpFragment, request: OtpRequest) {

        // The repository is fetched on each call and kept in the field, so the callback below uses
        // the same instance.
        driverRepository = DriverRepository.getInstance("")

        // When offline, no loader is shown and no request is made; only the error message is
        // posted.
        if (NetworkCheck.isNetworkAvailable()) {
            LoaderDialog.showLoader(fragment)

            driverRepository!!.verifyOtp(
                request,
                object : ServerResponse<Response<GenericResponse<VerifyOtpData>>> {
                    override fun sendData(response: Response<GenericResponse<VerifyOtpData>>) {
                        if (response.isSuccessful) {
                            // A 2xx reply whose success flag is false, or is true but lacks data
                            // or an access token, skips this block and falls through to post the
                            // body's message as an error.
                            if (response.body()!!.success!!) {
                               if( response.body()!!.data != null&& response.body()!!.data!!.accessToken != null) {
                                   driverRepository!!.setUser(response.body()!!.data!!)
                                   SharedPreferenceHelper.putPref(
                                       CONSTANT.AUTH_TOKEN,
                                       response.body()!!.data!!.accessToken!!
                                   )
                                   // Pusher Beams setup uses the nested user object and runs after
                                   // the token is saved.
                                   driverRepository!!.setUpPusherBeam(response.body()!!.data!!.user)

                                   if (response.body()!!.data!!.tripLog != null) {

                                       // Only status 1 writes TRIP_START, TRIP_LOG_ID and the
                                       // channel. Any other status, or no tripLog, leaves those
                                       // prefs as they were and sets isTripStarted false.
                                       if (response.body()!!.data!!.tripLog!!.status == 1) {
                                           SharedPreferenceHelper.putPref(
                                               CONSTANT.TRIP_START,
                                               true
                                           )
                                           SharedPreferenceHelper.putPref(
                                               CONSTANT.TRIP_LOG_ID,
                                               response.body()!!.data!!.tripLog!!.id
                                           )
                                           // A trip without a channel still gets a fixed name
                                           // stored, so PUSHER_CHANNEL_NAME is always written for
                                           // a trip with status 1.
                                           if (response.body()!!.data!!.tripLog!!.channel == null) {
                                               SharedPreferenceHelper.putPref(
                                                   CONSTANT.PUSHER_CHANNEL_NAME,
                                                   "private-driver-empty"
                                               )
                                           } else {
                                               SharedPreferenceHelper.putPref(
                                                   CONSTANT.PUSHER_CHANNEL_NAME,
                                                   response.body()!!.data!!.tripLog!!.channel!!
                                               )
                                           }

                                           // The flag is set on the payload itself, so observers
                                           // of data can tell there is an ongoing trip without
                                           // reading preferences.
                                           response.body()!!.data!!.isTripStarted = true
                                       } else {
                                           response.body()!!.data!!.isTripStarted = false
                                       }
                                   } else {
                                       response.body()!!.data!!.isTripStarted = false

                                   }
                                   // Posted last, so observers see isTripStarted set and the token
                                   // and trip prefs already stored.
                                   data.value = response.body()!!.data

                                   // Returning here skips the error post and the second hideLoader
                                   // below.
                                   LoaderDialog.hideLoader(fragment)
                                   return
                               }
                            }

                            // Reached when success is false or the payload lacks data or a token.
                            _apiNetworkError.value = response.body()!!.message

                        } else {
                            // For an HTTP error status, the Retrofit status message is posted
                            // instead of a body message.
                            _apiNetworkError.value = response.message()
                        }
                        LoaderDialog.hideLoader(fragment)
                    }

                    // On a network or parsing failure, the loader is hidden first and then the
                    // exception's message is posted.
                    override fun sendError(throwable: Throwable) {
                        LoaderDialog.hideLoader(fragment)
                        _apiNetworkError.value = throwable.localizedMessage
                    }
                })
        } else {
            _apiNetworkError.value = "No Internet Available"
        }


    }

    /**
     * Asks the server to send a new code. A refusal or failure is posted like a verification error.
     */
    fun resendOtp(request: LoginRequest) {
        // There is no loader and no network check here. A reply counts as a success only when its
        // body's success flag is exactly true, so a null body or null flag is treated as a
        // failure.
        DriverRepository.getInstance("").getOtp(request, object : ServerResponse<Response<GenericResponse<LoginResponse>>> {
            override fun sendData(response: Response<GenericResponse<LoginResponse>>) {
                if (response.body()?.success != true) {
                    // The server's message is preferred; when the body or its message is null, as
                    // with a 500 that has no body, the HTTP status message is posted instead.
                    _apiNetworkError.value = response.body()?.message ?: response.message()
                }
            }

            override fun sendError(throwable: Throwable) {
                _apiNetworkError.value = throwable.localizedMessage
            }
        })
    }

}
