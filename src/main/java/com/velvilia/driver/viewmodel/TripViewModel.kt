/*
 * Drives a driver's trip through start, passenger saving and end, and publishes each outcome as
 * LiveData for a fragment to observe. init() must run first: it builds the repository from the
 * stored auth token and creates the start and user LiveData, and later calls rely on both through
 * non-null assertions. Start and passenger saving go straight to the repository. Ending a trip
 * first reads recorded locations and picked passengers from the local database on a background
 * thread, then posts them, and on success clears trip preferences and tables. Failures from the
 * start, end and passenger-save flows all go to the same apiNetworkError stream.
 */
package com.velvilia.driver.viewmodel

import android.app.Application
import android.location.Location
import android.os.AsyncTask
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.velvilia.driver.data.db.database.CaravanDatabase
import com.velvilia.driver.data.db.entity.otp.User
import com.velvilia.driver.data.db.entity.trip.LocationData
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.network.ServerResponse
import com.velvilia.driver.network.model.request.EndTrip.CoordinatesListItem
import com.velvilia.driver.network.model.request.EndTrip.EndTripBody
import com.velvilia.driver.network.model.request.SavePassenger.PassengerBody
import com.velvilia.driver.network.model.request.SavePassenger.PassengersBodyItem
import com.velvilia.driver.network.model.request.StartTripBody
import com.velvilia.driver.network.model.response.GenericResponse
import com.velvilia.driver.network.model.response.trip.PassengersItem
import com.velvilia.driver.network.model.response.trip.StartTripResponse
import com.velvilia.driver.repo.DriverRepository
import com.velvilia.driver.service.ContextService
import com.velvilia.driver.ui.dialog.LoaderDialog
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.NetworkCheck
import com.velvilia.driver.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Response
import java.util.ArrayList

class TripViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Null until init() runs, then replaced on every init() call with an instance built from the
     * current auth token.
     */
    internal var driverRepository: DriverRepository? = null
    /**
     * Start and user LiveData exist only after init(), so their getters return null before then.
     */
    private var startTripSuccessMutableData: MutableLiveData<String>? = null
    private var userMutableData: MutableLiveData<User>? = null

    private var tripViewModel: TripViewModel? = null
    val TAG: String = TripViewModel::class.java.simpleName
    internal var savePassenger: MutableLiveData<String> = MutableLiveData()
    /**
     * A MediatorLiveData so that fetchPassengers can forward the repository's passenger LiveData
     * into one stable object that observers keep.
     */
    private var passengerMutableData: MediatorLiveData<List<PassengersItem>> = MediatorLiveData()
    internal val endTripSuccessMutableData: MutableLiveData<String> = MutableLiveData()
    /**
     * onStartTripError, onEndTripError and onSavePassengerError all return this same object, so an
     * observer attached through any of them also receives errors from the other flows.
     */
    internal val apiNetworkError: MutableLiveData<String> = MutableLiveData()

    fun getUserDataObserver(): LiveData<User>? {
        return userMutableData
    }

    /**
     * The null check keeps the LiveData objects the same across repeated init() calls, so existing
     * observers stay attached, while the repository is still rebuilt each time.
     */
    fun init() {
        if (startTripSuccessMutableData == null) {
            startTripSuccessMutableData = MutableLiveData()
            userMutableData = MutableLiveData()
            tripViewModel = this
        }
        val authToken = SharedPreferenceHelper.getPref(CONSTANT.AUTH_TOKEN, "")
        driverRepository = DriverRepository.getInstance(authToken)
    }

    /**
     * Setting apiNetworkError.value directly means this must be called on the main thread. The
     * user's vehicle id must be non-null or the request build throws.
     */
    fun startTrip(userItem: User, fragment: Fragment, deviceID: String, location: Location?) {
        if (!NetworkCheck.isNetworkAvailable()) {
            apiNetworkError.value = "No Internet Available"

        } else {

            // Latitude and longitude are sent as a JSON string inside StartTripBody, taken from
            // the fix when one is given.
            val latlng = JSONObject()
            if (location == null) {
                // fallback coordinates when no location fix is available
                latlng.put("lat", "25.276987")
                latlng.put("lng", " 55.296249")
            } else {
                latlng.put("lat", location.latitude)
                latlng.put("lng", location.longitude)
            }

            LoaderDialog.showLoader(fragment)


            // A 2xx reply whose body reports success hands the trip data, this view model and the
            // user to the repository. A body reporting failure publishes the server message, and a
            // non-2xx reply publishes the HTTP status message.
            driverRepository!!.startTrip(StartTripBody(userItem.vehicle?.id!!, latlng.toString()), object : ServerResponse<Response<GenericResponse<StartTripResponse>>> {

                override fun sendData(response: Response<GenericResponse<StartTripResponse>>) {

                    if (response.isSuccessful) {
                        if (response.body()!!.success!!) {
                            driverRepository!!.storeStartShiftData(response.body()!!.data, this@TripViewModel, userItem)
                        } else
                            apiNetworkError.value = response.body()!!.message
                    } else
                        apiNetworkError.value = response.message()
                }

                // Transport or parsing failures publish the throwable's message, which may be
                // null.
                override fun sendError(throwable: Throwable) {
                    apiNetworkError.value = throwable.message
                }
            })

        }

    }


    fun onStartTripObserver(): LiveData<String>? {
        return startTripSuccessMutableData
    }

    fun onSavePassengerSuccess(): LiveData<String> {
        return savePassenger
    }

    fun onStartTripError(): LiveData<String> {
        return apiNetworkError
    }

    fun onEndTrip(): LiveData<String> {
        return endTripSuccessMutableData
    }


    /**
     * The request body is assembled in an AsyncTask so the database reads stay off the main
     * thread. The network call is made from onPostExecute, which runs on the main thread, so its
     * callbacks can set LiveData values directly.
     */
    fun endTrip(fragment: Fragment, tripLogID: String) {

        if (!NetworkCheck.isNetworkAvailable()) {
            apiNetworkError.value = "No Internet Available"

        } else {


            LoaderDialog.showLoader(fragment)
            object : AsyncTask<Void, Void, EndTripBody>() {
                // The database reads run off the main thread. Only picked passengers
                // (getPickedPassengers(1)) are sent, each reduced to its id and pickup time.
                override fun doInBackground(vararg voids: Void): EndTripBody {
                    // The fragment must still have a context when the background work runs, or the
                    // non-null assertion throws there.
                    val locationData = CaravanDatabase.getInstance(fragment.context!!).locationDao().getAll()
                    val all = CaravanDatabase.getInstance(fragment.context!!).passengerDao().getPickedPassengers(1)
                    val passengersList: ArrayList<PassengersBodyItem> = ArrayList()

                    for (passengerModel: PassengersItem in all) {
                        val item = PassengersBodyItem()
                        item.id = passengerModel.id
                        item.pickupTime = passengerModel.pick_up_time

                        passengersList.add(item)
                    }

                    val coordinatesList: MutableList<CoordinatesListItem> = ArrayList()

                    for (locationDataModel: LocationData in locationData) {

                        // The longitude is passed before the latitude, so this order has to match
                        // the CoordinatesListItem constructor's parameter order.
                        coordinatesList.add(CoordinatesListItem(locationDataModel.longitude, locationDataModel.lat, locationDataModel.speed, locationDataModel.timestamp))
                    }

                    // Falls back to 0 when no trip log id has been stored.
                    val trip_log_id = SharedPreferenceHelper.getPref(CONSTANT.TRIP_LOG_ID, 0)
                    return EndTripBody(coordinatesList, trip_log_id, passengersList)
                }


                override fun onPostExecute(endTripBody: EndTripBody) {
                    super.onPostExecute(endTripBody)
                    // Uses the same three outcomes as startTrip. Only a reported success moves on
                    // to clearing local trip state.
                    driverRepository!!.endTrip(endTripBody, object : ServerResponse<Response<GenericResponse<*>>> {


                        override fun sendData(response: Response<GenericResponse<*>>) {
                            if (response.isSuccessful) {
                                if (response.body()!!.success!!) {
                                    endTripSuccessContent()
                                } else {
                                    apiNetworkError.value = response.body()!!.message
                                }
                            } else {
                                apiNetworkError.value = response.message()
                            }
                        }


                        override fun sendError(throwable: Throwable) {
                            apiNetworkError.value = throwable.message
                        }
                    })
                }
            }.execute()
        }


    }

    fun onEndTripError(): LiveData<String> {
        return apiNetworkError
    }

    fun onSavePassengerError(): LiveData<String> {
        return apiNetworkError
    }


    /**
     * Takes the first row of the user table. An empty table throws in doInBackground, and a null
     * user fails the assertion. init() must have run, since onPostExecute writes to
     * userMutableData.
     */
    fun getUserInfo(fragment: Fragment) {
        object : AsyncTask<Void, Void, User>() {
            override fun doInBackground(vararg p0: Void?): User {
                return CaravanDatabase.getInstance(fragment.activity!!).userDAO().getAll().get(0).user!!
            }

            override fun onPostExecute(user: User) {
                super.onPostExecute(user)
                userMutableData!!.value = user
            }
        }.execute()
    }


    /**
     * Resets the trip flags to their idle values, which are -1 for the start time, empty strings
     * and false, and deletes stored locations and passengers on the IO dispatcher. It then
     * switches to Main because LiveData.value may only be set there, so "Trip Complete" is
     * published only after the clearing has finished.
     */
    fun endTripSuccessContent() {
        CoroutineScope(Dispatchers.IO).launch {
            SharedPreferenceHelper.putPref(CONSTANT.TRIP_START_TIME, -1L)
            SharedPreferenceHelper.putPref(CONSTANT.VEHICLE_ITEM, "")
            SharedPreferenceHelper.putPref(CONSTANT.TRIP_START, false)
            SharedPreferenceHelper.putPref(CONSTANT.PUSHER_CHANNEL_NAME, "")
            CaravanDatabase.getInstance(ContextService.instance.appContext!!).locationDao().delete()
            CaravanDatabase.getInstance(ContextService.instance.appContext!!).passengerDao().delete()

            withContext(Dispatchers.Main) {
                endTripSuccessMutableData.value = "Trip Complete"
            }
        }
    }

    /**
     * Throws if init() has not created the LiveData, and must run on the main thread.
     */
    fun startTripSuccess() {
        startTripSuccessMutableData!!.value = "Trip Start api success"
    }


    fun getPassengers(): MediatorLiveData<List<PassengersItem>> {
        return passengerMutableData

    }

    /**
     * MediatorLiveData.addSource throws if the same source LiveData is added again with a
     * different observer. Each call here creates a new lambda, so if the repository returns the
     * same LiveData, a second call fails.
     */
    fun fetchPassengers() {

        passengerMutableData.addSource(driverRepository!!.getPassengersList(), Observer {
            passengerMutableData.value = it as List<PassengersItem>?
        })
    }

    /**
     * Does nothing when the body is null or has no passengers. Otherwise it stamps the stored trip
     * log id onto the body and updates the local list through the repository before the "saved
     * locally" message is posted. The server save comes last, so local observers are notified even
     * if the upload then fails.
     */
    fun savePassengerThroughTrip(passengerBody: PassengerBody?) {
        CoroutineScope(Dispatchers.IO).launch {
                if (passengerBody?.passengers != null && passengerBody.passengers!!.size != 0) {
                    val trip_log_id = SharedPreferenceHelper.getPref(CONSTANT.TRIP_LOG_ID, 0)
                    passengerBody.tripLogID = trip_log_id
                    driverRepository!!.updatePassengerList(passengerBody, this@TripViewModel)
                    withContext(Dispatchers.Main) {
                        savePassenger.value = "passenger save in local"
                    }
                    driverRepository!!.savePassenger(passengerBody, object : ServerResponse<Response<GenericResponse<*>>> {
                        override fun sendData(response: Response<GenericResponse<*>>) {
                            if (response.isSuccessful) {
                                // A reported success is only logged. A reported failure publishes
                                // the server message, and a non-2xx reply publishes a generic text
                                // while logging the HTTP message.
                                if (response.body()?.success!!) {
                                    val message = response.body()?.message!!
                                    Utils.logError(TAG, message)
                                } else {
                                    apiNetworkError.value = response.body()!!.message
                                    Utils.logError(TAG, "save passenger message " + response.body()!!.message)
                                }
                            } else {
                                apiNetworkError.value = "Some thing went wrong"
                                Utils.logError(TAG, "save passenger failed message " + response.message())
                            }
                        }

                        override fun sendError(throwable: Throwable) {
                            Log.e(TAG, "sendError: message" + throwable)
                            apiNetworkError.value = "Some thing went wrong"
                        }
                    })

                }



        }
    }


}
