/*
 * Room queries over the PassengersItem table. They bulk insert, read every row or only the picked
 * ones, wipe the table, and set the select and picked flags on several rows or on one.
 */
package com.velvilia.driver.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.velvilia.driver.network.model.response.trip.PassengersItem

@Dao
interface PassengerDao{

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(passengers: List<PassengersItem>)

    @Query("select * from PassengersItem")
    fun getAllPassengers() : List<PassengersItem>

    @Query("DELETE FROM PassengersItem")
    fun delete()

    /**
     * Sets both flags on every row whose id is in idsList and returns the number of rows changed.
     * A null flag writes NULL, and an id not in the table is skipped.
     */
    @Query("UPDATE PassengersItem SET is_select = :is_select , is_picked = :is_picked  WHERE id in(:idsList)")
    fun update(is_select: Int?,is_picked: Int?,   idsList:List<Int>): Int

    @Query("select * from PassengersItem WHERE is_picked = :is_picked")
    fun getPickedPassengers(is_picked: Int): List<PassengersItem>

    /**
     * Sets the same flags for a single id and also stamps pick_up_time, the column added by
     * Migration_4_5. Returns 0 when no row has that id.
     */
    @Query("UPDATE PassengersItem SET is_select = :is_select, is_picked = :is_picked, pick_up_time = :time WHERE id = :id")
    fun updateIndividual(is_select: Int?, is_picked: Int?, id: Int, time: String?): Int
}
