package com.velvilia.driver.network.http

import com.velvilia.driver.data.db.entity.otp.VerifyOtpData
import com.velvilia.driver.network.model.request.EndTrip.EndTripBody
import com.velvilia.driver.network.model.request.SavePassenger.PassengerBody
import com.velvilia.driver.network.model.request.StartTripBody
import com.velvilia.driver.network.model.request.initialize.InitializeRequest
import com.velvilia.driver.network.model.request.login.LoginRequest
import com.velvilia.driver.network.model.request.otp.OtpRequest
import com.velvilia.driver.network.model.response.GenericResponse
import com.velvilia.driver.network.model.response.initialize.InitializeResponse
import com.velvilia.driver.network.model.response.login.LoginResponse
import com.velvilia.driver.network.model.response.trip.StartTripResponse
import com.velvilia.driver.network.model.response.vehicle.CurrentVehicleResponse
import com.velvilia.driver.network.model.response.vehicle.VehicleResponse
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface RestInterface {

    //INITIALIZE DATA
    @POST("initialize")
    fun initialize(
        @Body initializeRequest: InitializeRequest
    ): Call<GenericResponse<InitializeResponse>>

    //GET OTP
    @POST("driver/get-otp")
    fun getOtp(
        @Body request: LoginRequest?
    ): Call<GenericResponse<LoginResponse>>

    //VERIFY OTP
    @POST("driver/verify-otp")
    fun verifyOtp(@Body request: OtpRequest?): Call<GenericResponse<VerifyOtpData>>

    //Logout
    @POST("driver/logout")
    fun logout(): Call<GenericResponse<Any>>

    //Start Trip
    @POST("driver/start-trip")
    fun startTrip(
        @Body startTripBody: StartTripBody?
    ): Call<GenericResponse<StartTripResponse>>

    //End Trip
    @POST("driver/end-trip")
    fun endTrip(
        @Body endTripBody: EndTripBody?
    ): Call<GenericResponse<Any>>

    /*Pick Passengers */
    @POST("driver/passengers-attendance")
    fun savePassenger(@Body request: PassengerBody): Call<GenericResponse<Any>>

    /*Get Vehicles List */
    @GET("driver/vehicles-list")
    fun getVehicles(): Call<GenericResponse<VehicleResponse>>

    /*Change Vehicle*/
    @POST("driver/vehicle-change")
    fun changeVehicle(@Body vehicle_id: JsonObject): Call<GenericResponse<Any>>

    /*Get Current Vehicle*/
    @GET("driver/get-vehicle")
    fun getCurrentVehicle( ): Call<GenericResponse<CurrentVehicleResponse>>

}
