/*
 * Room database holding the sign-in record, recorded locations and passengers, kept as one
 * process-wide instance. getInstance builds it from the application context on the first call and
 * returns the same object afterwards. Callers then reach the tables through the DAO accessors.
 * Older schemas from version 2 onward are upgraded by the registered migrations in order.
 */
package com.velvilia.driver.data.db.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.velvilia.driver.data.db.dao.LocationDao
import com.velvilia.driver.data.db.dao.PassengerDao
import com.velvilia.driver.data.db.dao.UserDAO
import com.velvilia.driver.data.db.entity.otp.TripLog
import com.velvilia.driver.data.db.entity.otp.User
import com.velvilia.driver.data.db.entity.otp.Vehicle
import com.velvilia.driver.data.db.entity.otp.VerifyOtpData
import com.velvilia.driver.data.db.entity.trip.LocationData
import com.velvilia.driver.data.db.migration.Migration_2_3
import com.velvilia.driver.data.db.migration.Migration_3_4
import com.velvilia.driver.data.db.migration.Migration_4_5
import com.velvilia.driver.network.model.response.trip.PassengersItem

/**
 * A device on schema 2 reaches 5 by running 2→3, 3→4 and 4→5 in sequence. No migration path is
 * registered from version 1.
 */
@Database(entities = [VerifyOtpData::class,LocationData::class,PassengersItem::class], version = 5)
@TypeConverters(value = [TripLog::class,User::class,Vehicle::class,TypeConverter::class])
abstract class CaravanDatabase : RoomDatabase() {

    abstract fun userDAO() : UserDAO

    abstract fun locationDao():LocationDao

    abstract fun passengerDao():PassengerDao

    companion object {

        /**
         * Stays null until the first getInstance call, and every later call returns this same
         * instance.
         */
        private var sInstance: CaravanDatabase? = null

        private fun initialize(context: Context): CaravanDatabase {
            // Passing applicationContext keeps the instance from holding on to whatever Activity
            // or Service context the caller passed in.
            sInstance = Room.databaseBuilder<CaravanDatabase>(
                context.applicationContext,
                CaravanDatabase::class.java,
                "CaravanDb"
            ) .addMigrations(Migration_2_3())
                .addMigrations(Migration_3_4())
                .addMigrations(Migration_4_5())
                 .build()
            return sInstance!!
        }

        /**
         * The lock covers both the null check and the build, so two threads calling at once cannot
         * each create a database.
         */
        @Synchronized
        fun getInstance(context: Context): CaravanDatabase {

            if (sInstance == null) {

                return initialize(context)
            }
            return sInstance!!
        }
    }

}
