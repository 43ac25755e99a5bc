package com.velvilia.driver.data.db.entity.trip

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One location fix of the running trip; speed and timestamp came with database version 3.
 */
@Entity
class LocationData(
    var lat: String?,
    var longitude: String?,
    var speed: String?,
    var timestamp: String?
) {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
