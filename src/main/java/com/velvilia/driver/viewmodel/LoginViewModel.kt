/*
 * Runs a login request and publishes its outcome as LiveData for a LoginFragment. login shows the
 * loader and sends the request through a repository obtained with an empty token. When the reply
 * arrives it hides the loader and routes the result into data or into the error stream. With no
 * network, only the error stream is set and no loader appears.
 */
package com.velvilia.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvilia.driver.network.ServerResponse
import com.velvilia.driver.network.model.request.login.LoginRequest
import com.velvilia.driver.network.model.response.GenericResponse
import com.velvilia.driver.network.model.response.login.LoginResponse
import com.velvilia.driver.repo.DriverRepository
import com.velvilia.driver.ui.dialog.LoaderDialog
import com.velvilia.driver.ui.fragment.LoginFragment
import com.velvilia.driver.utils.NetworkCheck

import java.text.ParseException

import org.json.JSONException

import retrofit2.Response

class LoginViewModel : ViewModel() {

    /**
     * Public and mutable, so holders can both observe and overwrite the login result. It stays
     * unset until a successful reply.
     */
    val data = MutableLiveData<LoginResponse?>()

    private var driverRepository: DriverRepository? = null
    private val mutableApiNetworkError = MutableLiveData<String?>()
    private val TAG = LoginViewModel::class.java.simpleName

    fun login(fragment: LoginFragment, request: LoginRequest) {
        driverRepository = DriverRepository.getInstance("")
        if (NetworkCheck.isNetworkAvailable()) {
            LoaderDialog.showLoader(fragment)
            driverRepository!!.getOtp(request, object : ServerResponse<Response<GenericResponse<LoginResponse>>> {
                @Throws(ParseException::class, JSONException::class)
                override fun sendData(response: Response<GenericResponse<LoginResponse>>) {
                    // Hidden first in both callbacks, so the loader closes even if reading the
                    // body throws afterwards.
                    LoaderDialog.hideLoader(fragment)
                    // isSuccessful covers only the HTTP status, while success is the API's own
                    // flag, so a 200 reply can still carry an error message. A null body or flag
                    // makes the !! throw.
                    if (response.isSuccessful) {
                        if (response.body()!!.success!!) {
                            // Setting value requires the main thread, so the repository must
                            // deliver these callbacks there.
                            data.value = response.body()!!.data
                        } else {
                            mutableApiNetworkError.value = response.body()!!.message
                        }
                    } else {
                        mutableApiNetworkError.value = response.message()
                    }
                }

                @Throws(ParseException::class, JSONException::class)
                override fun sendError(throwable: Throwable) {
                    LoaderDialog.hideLoader(fragment)
                    mutableApiNetworkError.value = throwable.localizedMessage
                }
            })
        }else{
            mutableApiNetworkError.value = "No Internet Available"
        }
    }

    /**
     * Exposes the error stream read-only, so only this ViewModel can set it.
     */
    fun getApiNetworkError(): LiveData<String?> {
        return mutableApiNetworkError
    }
}
