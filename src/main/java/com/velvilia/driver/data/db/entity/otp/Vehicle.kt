/*
 * Gson model of a vehicle that also serves as a Room type converter, turning a Vehicle into JSON
 * text and back. CaravanDatabase lists this class in @TypeConverters. Room then calls fromVehicle
 * when writing a Vehicle value and toVehicle when reading one.
 */
package com.velvilia.driver.data.db.entity.otp

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class Vehicle {

   @SerializedName("image")
   var image: String? = null

   @SerializedName("license_plate_no")
   var licensePlateNo: String? = null

   @SerializedName("city")
   var city: String? = null

   @SerializedName("id")
   var id = 0

   override fun toString(): String {
      return "Vehicle{" +
              "image = '" + image + '\'' +
              ",license_plate_no = '" + licensePlateNo + '\'' +
              ",city = '" + city + '\'' +
              ",id = '" + id + '\'' +
              "}"
   }

   //  Vehicle to JSON string
   @TypeConverter
   fun fromVehicle(vehicle: Vehicle?): String? {
      // Null stays null, so the column gets SQL NULL rather than the JSON text null.
      if (vehicle == null) {
         return null
      }
      val gson = Gson()
      // The TypeToken gives Gson the declared type. For this non-generic class it resolves to
      // Vehicle itself.
      val type = object : TypeToken<Vehicle?>() {
      }.type
      return gson.toJson(vehicle, type)
   }

   //  JSON string to Vehicle
   @TypeConverter
   fun toVehicle(json: String?): Vehicle? {
      // A NULL column gives a null Vehicle, while text that is not valid JSON makes Gson throw.
      if (json == null) {
         return null
      }
      val gson = Gson()
      val type = object : TypeToken<Vehicle?>() {
      }.type
      return gson.fromJson(json, type)
   }
}
