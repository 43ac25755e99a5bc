/*
 * Relays each driver location to the server and to the local database, but only while the stored
 * trip-start flag is set. Call init first so the repository exists with the saved auth token.
 * updateShiftService must run before any location arrives during a trip, because sendLocation
 * reads the late-initialised user for the driver name and vehicle plate. getUserForService passes
 * this view model to the repository.
 */
package com.velvilia.driver.viewmodel

import android.location.Location
import android.util.Log

import com.velvilia.driver.data.db.database.CaravanDatabase
import com.velvilia.driver.data.db.entity.otp.User
import com.velvilia.driver.data.db.entity.otp.VerifyOtpData
import com.velvilia.driver.data.db.entity.trip.LocationData
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.repo.DriverRepository
import com.velvilia.driver.service.ContextService
import com.velvilia.driver.service.ShiftService
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.DateTime.DateTimeUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class TrackingViewModel(shiftService: ShiftService) {
    private val TAG = TrackingViewModel::class.java.simpleName
    private var driverRepository: DriverRepository? = null
    val shiftService:ShiftService = shiftService
    private lateinit var user: User;
    fun init(){
        driverRepository=DriverRepository.getInstance(SharedPreferenceHelper.getPref(
            CONSTANT.AUTH_TOKEN,
            ""
        ))
    }

    fun initPusher(){
        driverRepository?.setUpPusher();
    }
    fun sendLocation(location: Location) {

       // Each location gets its own IO coroutine, and the trip flag is read inside it. Points that
       // arrive when no trip is active are dropped without being sent or stored.
       CoroutineScope(Dispatchers.IO).launch {
           if(SharedPreferenceHelper.getPref(CONSTANT.TRIP_START,false)){
               val jsonObject = JSONObject()
               // One formatted timestamp is reused for both the sent payload and the stored row,
               // so the two records match.
               val timestamp = DateTimeUtil.convertLocationTimeStamp(location.time,CONSTANT.FULL_DATE_TIME_FORMATE)
               jsonObject.put("latitude",location.latitude)
               jsonObject.put("longitude",location.longitude)
               jsonObject.put("speed",location.speed)
               jsonObject.put("timestamp",timestamp)
               // user is lateinit, so reading it before updateShiftService has assigned it throws.
               jsonObject.put("name",user.name)
               jsonObject.put("vehicle_number",user.vehicle!!.licensePlateNo)
               driverRepository?.sendDataToServer(jsonObject.toString())
               val caravanDatabase=CaravanDatabase.getInstance(ContextService.instance.appContext!!)
               // The saved row holds coordinates and speed as strings, not numbers.
               val id=caravanDatabase.locationDao().insert(
                   LocationData(location.latitude.toString(),
                       location.longitude.toString(),
                       location.speed.toString(),
                       timestamp
                   )
               )!!

               Log.e("CaravanDatabase", "insert user location is : $id")

           }
        }
    }
    fun clearPusher(){
        driverRepository?.clearPusher();
    }

    fun getUserForService(){
        driverRepository?.getUserForService(this)
    }
    fun updateShiftService(verifyOtpData: VerifyOtpData){
        // Keeps the user that sendLocation reads, then passes the full verify data on to the shift
        // service.
        user=verifyOtpData.user!!;
        shiftService.updateService(verifyOtpData)
    }
}
