/*
 * Acts as the driver app's single access point to the REST backend, the local database and the
 * Pusher helpers. Request methods build a Retrofit Call and pass it to getData, which enqueues it
 * through a BaseCallback. The result goes to the caller's ServerResponse through sendData, or
 * through sendError for codes 404, 403 and 500 and for transport failures. Local-data methods
 * launch coroutines on Dispatchers.IO, then switch to Main to fill a MediatorLiveData or call a
 * view model. The init block builds the REST interface from the token and needs ContextService's
 * appContext to be set already.
 */
package com.velvilia.driver.repo

import android.content.Intent
import android.util.Log

import androidx.lifecycle.MediatorLiveData

import com.velvilia.driver.data.db.database.CaravanDatabase
import com.velvilia.driver.data.db.entity.otp.User
import com.velvilia.driver.data.db.entity.otp.Vehicle
import com.velvilia.driver.data.db.entity.otp.VerifyOtpData
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.network.ServerResponse
import com.velvilia.driver.network.client.ApiClient
import com.velvilia.driver.network.http.RestInterface
import com.velvilia.driver.network.model.request.EndTrip.EndTripBody
import com.velvilia.driver.network.model.request.SavePassenger.PassengerBody
import com.velvilia.driver.network.model.request.StartTripBody
import com.velvilia.driver.network.model.request.initialize.InitializeRequest
import com.velvilia.driver.network.model.request.login.LoginRequest
import com.velvilia.driver.network.model.request.otp.OtpRequest
import com.velvilia.driver.network.model.response.GenericResponse
import com.velvilia.driver.network.model.response.initialize.InitializeResponse
import com.velvilia.driver.network.model.response.login.LoginResponse
import com.velvilia.driver.network.model.response.trip.PassengersItem
import com.velvilia.driver.network.model.response.trip.StartTripResponse
import com.velvilia.driver.network.model.response.vehicle.CurrentVehicleResponse
import com.velvilia.driver.network.model.response.vehicle.VehicleResponse
import com.velvilia.driver.service.ContextService
import com.velvilia.driver.service.TripAlarmService
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.PusherBeamUtil
import com.velvilia.driver.utils.PusherUtil
import com.velvilia.driver.utils.RandomString
import com.velvilia.driver.utils.Utils
import com.velvilia.driver.viewmodel.TrackingViewModel
import com.velvilia.driver.viewmodel.TripViewModel
import com.velvilia.driver.viewmodel.VehicleViewModel
import com.google.gson.JsonObject

import java.security.SecureRandom
import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor is private, so instances come only from getInstance; token is used only in init
 * to build the HTTP client.
 */
class DriverRepository private constructor(token: String) {
    val TAG = DriverRepository::class.java.simpleName
    /**
     * Assigned once in init from the client that ApiClient builds for the constructor token.
     */
    private val driverAuthInterface: RestInterface
    /**
     * Readable from outside, but only this class can replace it.
     */
    var caravanDatabase: CaravanDatabase private set
    /**
     * Stays unset until setUpPusher runs; sendDataToServer or clearPusher before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pusherUtil: PusherUtil
    /**
     * Assigned only by setUpPusherBeam.
     */
    private lateinit var pusherBeamUtil: PusherBeamUtil

    /**
     * Like every request method here, it returns at once after queueing the call; the outcome
     * reaches responseServerResponse later through getData.
     */
    fun getVehicles(responseServerResponse: ServerResponse<Response<GenericResponse<VehicleResponse>>>) {
        val call =
            driverAuthInterface.getVehicles()
        getData(call, responseServerResponse)
    }


    fun getOtp(
        loginRequest: LoginRequest,
        responseServerResponse: ServerResponse<Response<GenericResponse<LoginResponse>>>
    ) {
        val call =
            driverAuthInterface.getOtp(
                loginRequest
            )
        getData(call, responseServerResponse)
    }

    fun verifyOtp(
        request: OtpRequest,
        responseServerResponse: ServerResponse<Response<GenericResponse<VerifyOtpData>>>
    ) {
        val call: Call<GenericResponse<VerifyOtpData>> =
            driverAuthInterface.verifyOtp(
                request
            )
        getData(call, responseServerResponse)
    }

    /**
     * The star-projected GenericResponse means getData's T becomes GenericResponse<*>, so the
     * caller reads the body without a typed payload.
     */
    fun logout(responseServerResponse: ServerResponse<Response<GenericResponse<*>>>) {
        val call =
            driverAuthInterface.logout()
        getData(call, responseServerResponse)
    }


    fun startTrip(
        startTripBody: StartTripBody,
        responseServerResponse: ServerResponse<Response<GenericResponse<StartTripResponse>>>
    ) {
        val call =
            driverAuthInterface.startTrip(
                startTripBody
            )
        getData(call, responseServerResponse)
    }

    fun endTrip(
        endTripBody: EndTripBody,
        responseServerResponse: ServerResponse<Response<GenericResponse<*>>>
    ) {
        val call =
            driverAuthInterface.endTrip(
                endTripBody
            )
        getData(call, responseServerResponse)
    }

    /**
     * The handlers are attached before call.enqueue, so they are already in place when Retrofit
     * delivers a response or failure.
     */
    private fun <T> enqueue(call: Call<T>, callback: (BaseCallback<T>) -> Unit) {
        val baseCallback = BaseCallback<T>()
        callback(baseCallback)
        call.enqueue(
            baseCallback
        )
    }

    /**
     * T is inferred from responseServerResponse, and the cast of call to Call<T> is unchecked, so
     * the call's body type has to match the ServerResponse the caller passes.
     */
    private fun <T> getData(
        call: Call<*>,
        responseServerResponse: ServerResponse<Response<T>>
    ) {
        enqueue(call as Call<T>) { baseCallback ->
            baseCallback.success = {
                try {
                    Log.e(TAG, "onResponse: $it")
                    Log.e(TAG, "onResponse:code " + it.code())
                    // Only these three codes become errors. A 401 or 502 response still goes to
                    // sendData, so receivers must check the code themselves.
                    if (it.code() == 404 || it.code() == 403 || it.code() == 500) {
                        Log.e(TAG, "onResponse: 404" + it.message())
                        responseServerResponse.sendError(
                            Throwable(
                                it.message()
                            )
                        )
                    } else {
                        responseServerResponse.sendData(it)
                    }
                } catch (e: Exception) {
                    try {
                        e.printStackTrace()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            // Runs on transport-level failures such as no connection. Throwable(it) keeps the
            // original as cause, and its message becomes cause.toString().
            baseCallback.failure = {
                try {
                    Log.e(TAG, "onFailure: $it")
                    responseServerResponse.sendError(
                        Throwable(it)
                    )
                } catch (e: Exception) {
                    Log.e(TAG, "onFailure: " + e.message)
                    e.printStackTrace()
                }
            }
        }
    }

    fun getInitialize(
        initializeRequest: InitializeRequest,
        responseServerResponse: ServerResponse<Response<GenericResponse<InitializeResponse>>>
    ) {
        val call =
            driverAuthInterface.initialize(
                initializeRequest
            )
        getData(call, responseServerResponse)
    }

    fun changeVehicle(
        jsonObject: JsonObject,
        serverResponse: ServerResponse<Response<GenericResponse<*>>>
    ) {
        val call =
            driverAuthInterface.changeVehicle(jsonObject)
        getData(call, serverResponse)
    }


    /**
     * Each call creates and connects a fresh PusherUtil in place of any previous one. It must run
     * before sendDataToServer or clearPusher.
     */
    fun setUpPusher() {
        pusherUtil = PusherUtil()
        pusherUtil.connect()
    }

    fun sendDataToServer(locationObject: String) {
        pusherUtil.trigger(locationObject)
    }

    fun clearPusher() {
        pusherUtil.reset()
    }

    /**
     * The LiveData is returned empty. Its value is set later on the main thread and is null when
     * the DAO finds no row for 1.
     */
    fun fetchUser(): MediatorLiveData<VerifyOtpData> {
        val mediatorLiveData =
            MediatorLiveData<VerifyOtpData>()
        CoroutineScope(Dispatchers.IO).launch {
            val userDataCompose: VerifyOtpData? =
                caravanDatabase.userDAO().getSingleUserData(1)
            withContext(Dispatchers.Main) {
                mediatorLiveData.setValue(userDataCompose)
            }
        }
        return mediatorLiveData
    }

    /**
     * Same pattern as fetchUser: the observer gets the passenger list, or null, only after the IO
     * read finishes.
     */
    fun getPassengersList(): MediatorLiveData<List<PassengersItem?>?> {
        val mediatorLiveData =
            MediatorLiveData<List<PassengersItem?>?>()
        CoroutineScope(Dispatchers.IO).launch {
            val passengers: List<PassengersItem>? =
                caravanDatabase.passengerDao().getAllPassengers()
            withContext(Dispatchers.Main) {
                mediatorLiveData.setValue(passengers)
            }
        }
        return mediatorLiveData
    }

    /**
     * The insert is not awaited, so a fetchUser call made right after may still read the old
     * record.
     */
    fun setUser(data: VerifyOtpData) {
        CoroutineScope(Dispatchers.IO).launch {
            caravanDatabase.userDAO().insertAll(data)
        }
    }

    fun deleteUser() {
        CoroutineScope(Dispatchers.IO).launch {
            caravanDatabase.userDAO().delete()
        }
    }

    /**
     * Does nothing when no stored user exists. Otherwise it sets up Beams from the IO thread with
     * the record's user field.
     */
    fun setUpNotificationsAuth() {
        CoroutineScope(Dispatchers.IO).launch {
            val userData: VerifyOtpData? =
                caravanDatabase.userDAO().getSingleUserData(1)
            if (userData != null) {
                setUpPusherBeam(userData.user)
            }
        }
    }

    /**
     * A null user throws NullPointerException at the !!. The util is built first, then push
     * notifications start, then Beams authentication runs.
     */
    fun setUpPusherBeam(user: User?) {
        pusherBeamUtil = PusherBeamUtil(user!!)
        pusherBeamUtil.startPushNotification()
        pusherBeamUtil.authenticateBeam()
    }

    /**
     * The view model is updated on the main thread only if a stored user exists; otherwise nothing
     * happens.
     */
    fun getUserForService(trackingViewModel: TrackingViewModel) {
        CoroutineScope(Dispatchers.IO).launch {
            val userData: VerifyOtpData? =
                caravanDatabase.userDAO().getSingleUserData(1)
            if (userData != null) {
                withContext(Dispatchers.Main) {
                    trackingViewModel.updateShiftService(userData)
                }
            }
        }
    }

    fun getCurrentVehicle(serverResponse: ServerResponse<Response<GenericResponse<CurrentVehicleResponse>>>) {
        val call: Call<GenericResponse<CurrentVehicleResponse>> =
            driverAuthInterface.getCurrentVehicle()
        getData(call, serverResponse)
    }

    /**
     * Initialize all data need to start getting passengers
     *
     * @param body start trip response body from server
     */
    fun storeStartShiftData(
        body: StartTripResponse?,
        tripViewModel: TripViewModel,
        userItem: User
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val passengerDao =
                caravanDatabase.passengerDao()
            // Both body and its passengers must be non-null. Otherwise !! throws inside the
            // coroutine and no preferences are written.
            passengerDao.insertAll(body!!.passengers!!)

            val upper: String = RandomString.upper
            val lower: String = RandomString.lower
            val digits: String = RandomString.digits
            val calendar = Calendar.getInstance()
            val date = calendar.time
            // The combined string joins the three RandomString character sets with the current
            // epoch milliseconds and the user's id.
            var alphanum: String = upper + lower + digits + date.time + userItem.id
            // RandomString receives 12, a fresh SecureRandom and the combined string; its
            // nextString result becomes the suffix of the private channel name.
            val nextString = RandomString(
                12,
                SecureRandom(),
                alphanum
            ).nextString()
            // All three preferences are written before startTripSuccess runs on the main thread,
            // so code it triggers can already read them.
            SharedPreferenceHelper.putPref(CONSTANT.TRIP_START, true)
            SharedPreferenceHelper.putPref(
                CONSTANT.TRIP_LOG_ID,
                body.tripLogId
            )
            SharedPreferenceHelper.putPref(
                CONSTANT.PUSHER_CHANNEL_NAME,
                "private-driver-$nextString"
            )
            withContext(Dispatchers.Main) {
                tripViewModel.startTripSuccess()
            }
        }
    }

    fun savePassenger(
        passengerBody: PassengerBody,
        serverResponse: ServerResponse<Response<GenericResponse<*>>>
    ) {
        val call =
            driverAuthInterface.savePassenger(
                passengerBody
            )
        getData(call, serverResponse)
    }

    fun updatePassengerList(
        passengerBody: PassengerBody,
        tripViewModel: TripViewModel
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            var updated = 0
            // A null or empty passenger list skips all database work.
            if (passengerBody.passengers != null && passengerBody.passengers!!.size > 0) {
                for (passengers in passengerBody.passengers!!) {
                    // Every passenger needs a non-null id and pickupTime, or !! throws and the
                    // remaining passengers are not updated. updated keeps only the last row count.
                    updated = caravanDatabase.passengerDao().updateIndividual(
                        1,
                        1,
                        passengers.id!!,
                        passengers.pickupTime!!
                    )
                    Utils.logError(TAG, "updated rows $updated")
                }
            }
        }
    }

    fun updateCurrentVehicle(vehicleViewModel: VehicleViewModel, data: CurrentVehicleResponse?) {
        CoroutineScope(Dispatchers.IO).launch {
            val userDataList: List<VerifyOtpData> =
                caravanDatabase.userDAO().getAll()
            // Only the first stored record is used; an empty table throws
            // IndexOutOfBoundsException here.
            val userData: VerifyOtpData = userDataList[0]
            var vehicle: Vehicle? = null
            if (userData.user != null) {
                vehicle = userData.user!!.vehicle
            }
            // A user without a vehicle gets a new Vehicle, so the four fields below always have a
            // target.
            if (vehicle == null) {
                vehicle = Vehicle()
            }
            // The response, its vehicle and the four copied fields must all be non-null, or !!
            // throws before anything is saved.
            vehicle.id = data!!.vehicle!!.id!!
            vehicle.city = data.vehicle!!.city!!
            vehicle.licensePlateNo = data.vehicle.licensePlateNo!!
            vehicle.image = data.vehicle.image!!
            // When the record has no user, the filled vehicle is not attached, yet insertAll below
            // still rewrites the unchanged record.
            if (userData.user != null) {
                userData.user!!.vehicle = vehicle
            }
            caravanDatabase.userDAO().insertAll(userData)
            // TripAlarmService starts only after the record is saved, and through the application
            // context, which must be non-null here.
            ContextService.instance.appContext!!.startService(
                Intent(
                    ContextService.instance.appContext,
                    TripAlarmService::class.java
                )
            )
            // The view model gets the server response rather than the stored record.
            withContext(Dispatchers.Main) {
                vehicleViewModel.updateVehicleSuccess(data)
            }
        }
    }

    /**
     * Adapts Retrofit's Callback interface to two optional lambdas; a handler left null makes that
     * outcome a no-op.
     */
    class BaseCallback<T> : Callback<T> {
        var success: ((Response<T>) -> Unit)? = null
        var failure: ((Throwable) -> Unit)? = null
        override fun onResponse(call: Call<T>, response: Response<T>) {
            success?.let { it(response) }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            failure?.let { it(t) }
        }
    }

    companion object {
        private var ourInstance: DriverRepository? = null
        /**
         * The token matters only when the first instance is created. Later calls with a different
         * token return the existing instance until resetInstance runs.
         */
        fun getInstance(token: String): DriverRepository {
            if (ourInstance == null) {
                ourInstance =
                    DriverRepository(token)
            }
            return ourInstance!!
        }

        /**
         * Clears the cached instance, so the next getInstance builds a new client and interface
         * with the token it is given.
         */
        fun resetInstance() {
            ourInstance = null
        }
    }

    init {
        // ApiClient.getClient returns a nullable value; a null client throws NullPointerException
        // at the !! below.
        val retrofit = ApiClient.getClient(token)
        driverAuthInterface = retrofit!!.create(
            RestInterface::class.java
        )
        // If ContextService has no appContext yet, let yields null and !! throws, so the
        // application context must be registered before the first getInstance.
        caravanDatabase =
            ContextService.instance.appContext?.let { CaravanDatabase.getInstance(it) }!!
    }
}
