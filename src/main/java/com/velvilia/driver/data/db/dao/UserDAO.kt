/*
 * Room access for the VerifyOtpData table, which holds the stored sign-in record: replace it, read
 * it, or clear it.
 */
package com.velvilia.driver.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.velvilia.driver.data.db.entity.otp.VerifyOtpData

@Dao
interface UserDAO{

    /**
     * VerifyOtpData defaults id to 1, so with REPLACE a new insert overwrites the previous record.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(verifyOtpData: VerifyOtpData): Long?

    @Query("select * from VerifyOtpData")
    fun getAll() : List<VerifyOtpData>

     /**
      * Reads at most limit rows and maps the first one.
      */
     @Query("select * from VerifyOtpData  LIMIT :limit")
    fun getSingleUserData(limit :Int):VerifyOtpData

    @Query("DELETE FROM VerifyOtpData")
    fun delete()
}
