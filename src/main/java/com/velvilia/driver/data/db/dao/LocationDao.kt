/*
 * Room access for the LocationData table: insert one row, read every row, or clear the table.
 */
package com.velvilia.driver.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.velvilia.driver.data.db.entity.trip.LocationData

@Dao
interface LocationDao{

    /**
     * REPLACE overwrites a row whose primary key already exists, and the returned Long is the
     * inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(locationData: LocationData) : Long?

    @Query("select * from LocationData")
    fun getAll() : List<LocationData>

    /**
     * Returns how many rows were deleted.
     */
    @Query("DELETE FROM LocationData")
    fun delete(): Int
}
