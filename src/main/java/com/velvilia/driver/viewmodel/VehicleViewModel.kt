/*
 * Backs the vehicle screens. It lists vehicles, loads the current vehicle, reads the stored user
 * and switches the driver's vehicle, and publishes each outcome through LiveData. init must run
 * first: it creates most of the LiveData holders and fetches the repository with the saved auth
 * token, and the network methods dereference that repository with !!. Each network method checks
 * connectivity, shows a loader, and sends the repository callback to a success or error holder. A
 * vehicle change is confirmed by the server first, then written into the first stored user record
 * on a background task, and only then is success posted.
 */
package com.velvilia.driver.viewmodel

import android.os.AsyncTask
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvilia.driver.R
import com.velvilia.driver.data.db.database.CaravanDatabase
import com.velvilia.driver.data.db.entity.otp.User
import com.velvilia.driver.data.db.entity.otp.Vehicle
import com.velvilia.driver.data.db.entity.otp.VerifyOtpData
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.network.ServerResponse
import com.velvilia.driver.network.model.response.GenericResponse
import com.velvilia.driver.network.model.response.vehicle.CurrentVehicleResponse
import com.velvilia.driver.network.model.response.vehicle.VehicleResponse
import com.velvilia.driver.network.model.response.vehicle.VehiclesItem
import com.velvilia.driver.repo.DriverRepository
import com.velvilia.driver.service.ContextService
import com.velvilia.driver.ui.dialog.LoaderDialog
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.NetworkCheck
import com.google.gson.JsonObject

import retrofit2.Response

class VehicleViewModel : ViewModel() {

    private val TAG = VehicleViewModel::class.java.simpleName
    private var mutableLiveData: MutableLiveData<List<VehiclesItem>>? = null
    /**
     * Unlike the other nullable holders, this one is created at construction, so
     * getCurrentVehicleData works even before init.
     */
    private var currentVehicleMutableLiveData: MutableLiveData<CurrentVehicleResponse>?=MutableLiveData()
    private var changeVehicleSuccess: MutableLiveData<String>? = null
    private var userMutableData: MutableLiveData<User>? = null
    private val apiNetworkError = MutableLiveData<String>()
    /**
     * Failures from listing vehicles or loading the current vehicle share apiNetworkError. Only
     * changeVehicle reports here.
     */
    private var changeVehicleNetworkError = MutableLiveData<String>()
    private var driverRepository: DriverRepository? = null

    val vehiclesData: LiveData<List<VehiclesItem>>?
        get() = mutableLiveData

    val vehiclesDataError: LiveData<String>
        get() = apiNetworkError

    fun init() {

        // The guard keeps the same LiveData instances across repeated init calls, so existing
        // observers stay attached. The repository is fetched again on every call.
        if (mutableLiveData == null) {

            mutableLiveData = MutableLiveData()
            changeVehicleSuccess = MutableLiveData()
            // This replaces the instance created at construction, so anything taken from
            // getChangeVehicleError before the first init refers to the old holder.
            changeVehicleNetworkError = MutableLiveData()
            userMutableData = MutableLiveData()
        }
        driverRepository = DriverRepository.getInstance(
            SharedPreferenceHelper.getPref(
                CONSTANT.AUTH_TOKEN,
                ""
            )
        )
    }

    fun getVehicles(fragment: Fragment) {
        if (NetworkCheck.isNetworkAvailable()) {
            LoaderDialog.showLoader(fragment)
            driverRepository!!.getVehicles(object :
                ServerResponse<Response<GenericResponse<VehicleResponse>>> {
                override fun sendData(response: Response<GenericResponse<VehicleResponse>>) {
                    if (response.isSuccessful) {
                        val vehicleList = response.body()!!.data!!.vehicles

                        Log.e(TAG, "init:response is success $response")
                        // An empty list is reported as an error, so vehiclesData only ever
                        // receives non-empty lists.
                        if (vehicleList!!.size == 0) {
                            apiNetworkError.value = "No vehicles found"
                        } else {
                            mutableLiveData!!.value = vehicleList
                        }
                    } else {
                        apiNetworkError.value = "Some thing went wrong"
                    }
                }

                override fun sendError(throwable: Throwable) {
                    Log.e(TAG, "sendError: message$throwable")
                    apiNetworkError.value = throwable.message
                }
            })
        } else {
            apiNetworkError.value = fragment.getString(R.string.no_internet_message)
        }
    }


    fun getCurrentVehicle(fragment: Fragment) {
        if (NetworkCheck.isNetworkAvailable()) {
            LoaderDialog.showLoader(fragment)
            driverRepository!!.getCurrentVehicle(object :
                ServerResponse<Response<GenericResponse<CurrentVehicleResponse>>> {
                override fun sendData(response: Response<GenericResponse<CurrentVehicleResponse>>) {
                    if (response.isSuccessful) {
                        Log.e(TAG, "init:response is success $response")
                        // An HTTP success can still carry success = false in the body. In that
                        // case the server's own message is posted as the error.
                        if (response.body()!!.success!!) {
                            if (response.body()?.data?.vehicle == null) {
                                // A missing vehicle posts null, so observers can tell that no
                                // vehicle is assigned.
                                currentVehicleMutableLiveData?.setValue(null);
                            } else {
                            // Non-null data goes to the repository together with this view model.
                            // updateVehicleSuccess is the public method that posts a
                            // CurrentVehicleResponse to this holder.
                            driverRepository!!.updateCurrentVehicle(
                                this@VehicleViewModel,
                                response.body()!!.data
                            )
                        }
                        }else{
                            apiNetworkError.value = response.body()!!.message
                        }
                    } else {
                        apiNetworkError.value = "Some thing went wrong"
                    }
                    // Runs after every response branch, so the loader closes whether or not the
                    // call succeeded.
                    LoaderDialog.hideLoader(fragment)
                }

                override fun sendError(throwable: Throwable) {
                    Log.e(TAG, "sendError: message$throwable")
                    LoaderDialog.hideLoader(fragment)
                    apiNetworkError.value = "Some thing went wrong"
                }
            })
        } else {
            apiNetworkError.value = fragment.getString(R.string.no_internet_message)
        }
    }

    /**
     * Returns the holder at once. The value arrives later, after the background query. Only the
     * first stored row is read, and at least one row is expected.
     */
    fun getUserData(): LiveData<User>? {
        object : AsyncTask<Void?, Void?, User>() {

            override fun doInBackground(vararg p0: Void?): User? {
                val caravanDatabase = CaravanDatabase.getInstance(ContextService.instance.appContext!!)
                val userDAO = caravanDatabase.userDAO()
                return userDAO.getAll()[0].user
            }

            override fun onPostExecute(result: User) {
                super.onPostExecute(result)
                // onPostExecute runs on the main thread, which is why setting value directly is
                // allowed here.
                userMutableData!!.value = result
            }
        }.execute()
        return userMutableData
    }


    fun changeVehicle(fragment: Fragment, vehiclesItem: VehiclesItem) {
        if (NetworkCheck.isNetworkAvailable()) {
            LoaderDialog.showLoader(fragment)
            val jsonObject = JsonObject()
            // The request body holds only the chosen vehicle's id, under the key vehicle_id.
            jsonObject.addProperty("vehicle_id", vehiclesItem.id)

            driverRepository!!.changeVehicle(jsonObject, object :
                ServerResponse<Response<GenericResponse<*>>> {
                override fun sendData(response: Response<GenericResponse<*>>) {
                    if (response.isSuccessful) {
                        if (response.body()?.success!!) {
                            // The local copy changes only after the server reports success, so a
                            // rejected change leaves the stored user untouched.
                            updateVehicleLocally(fragment, vehiclesItem)
                        } else {
                            changeVehicleNetworkError.value = response.body()?.message
                        }
                    } else {
                        changeVehicleNetworkError.value = "Some thing went wrong"
                    }

                }

                override fun sendError(throwable: Throwable) {
                    Log.e(TAG, "sendError: message$throwable")
                    changeVehicleNetworkError.value = throwable.message
                }
            })

        } else {
            changeVehicleNetworkError.value = fragment.getString(R.string.no_internet_message)
        }
    }

    /**
     * Copies the id, city, plate and image of the chosen vehicle into the vehicle of the first
     * stored user record, then saves the whole record through the repository on a background
     * thread.
     */
    private fun updateVehicleLocally(fragment: Fragment, vehiclesItem: VehiclesItem) {
        object : AsyncTask<Void?, Void?, Void?>() {

            override fun doInBackground(vararg p0: Void?): Void? {
                val caravanDatabase =
                    CaravanDatabase.getInstance(ContextService.instance.appContext!!)
                val userDAO = caravanDatabase.userDAO()
                val verifyOtpData: VerifyOtpData = userDAO.getAll()[0]
                val user: User? = verifyOtpData.user
                // A new Vehicle is made when the user has none. If the user itself is null, the
                // safe-call assignment below is skipped, so the new vehicle is never attached.
                var vehicle: Vehicle? = user?.vehicle ?: Vehicle()
                vehicle?.id = vehiclesItem.id
                vehicle?.city = vehiclesItem.city
                vehicle?.licensePlateNo = vehiclesItem.licensePlateNo
                // The image is cast to String?, so a null image stays null.
                vehicle?.image = vehiclesItem.image as String?
                verifyOtpData.user?.vehicle = vehicle
                driverRepository?.setUser(verifyOtpData)
                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                // Posted on the main thread only after the background save has returned.
                changeVehicleSuccess?.value = "vehicle change successfully"
            }
        }.execute()
    }


    fun getChangeVehicleObserver(): LiveData<String>? {
        return changeVehicleSuccess
    }

    fun getChangeVehicleError(): LiveData<String>? {
        return changeVehicleNetworkError
    }

    /**
     * Non-null from construction, so the !! holds unless the field is cleared elsewhere in this
     * class, which the shown code never does.
     */
    fun getCurrentVehicleData(): LiveData<CurrentVehicleResponse> {
        return currentVehicleMutableLiveData!!
    }

    /**
     * Sets value directly, so it must be called on the main thread.
     */
    fun updateVehicleSuccess(data: CurrentVehicleResponse) {
        currentVehicleMutableLiveData?.value =data;
    }

}
