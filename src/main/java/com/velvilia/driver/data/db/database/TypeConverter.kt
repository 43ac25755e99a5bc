package com.velvilia.driver.data.db.database

/**
 * Stores the Boolean columns (isTripStarted, is_select, is_picked) as INTEGER 1/0, the values the
 * DAO queries compare with.
 */
class TypeConverter {

    @androidx.room.TypeConverter
    fun fromBoolean(value: Boolean?): Int? = value?.let { if (it) 1 else 0 }

    @androidx.room.TypeConverter
    fun toBoolean(value: Int?): Boolean? = value?.let { it != 0 }
}
