/*
 * Holds one trip passenger, so the same object is parsed from JSON by Gson and stored as a Room
 * table row.
 */
package com.velvilia.driver.network.model.response.trip

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * A null id lets Room generate the primary key on insert.
 */
@Entity
data class PassengersItem(
    @SerializedName("address") var address: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("image") var image: String? = null,
    @PrimaryKey(autoGenerate = true) @SerializedName("id") var id: Int? = null,
    @ColumnInfo(name = "is_select") var isSelect: Boolean? = null,
    @JvmField var is_picked: Boolean? = false,
    var pick_up_time: String? = null

)
