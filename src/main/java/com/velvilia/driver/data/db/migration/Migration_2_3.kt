/*
 * Upgrades the schema from version 2 to 3 by adding nullable speed and timestamp text columns to
 * LocationData, so existing rows hold NULL in both.
 */
package com.velvilia.driver.data.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration_2_3 : Migration(2, 3) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE LocationData  ADD COLUMN speed TEXT")
        database.execSQL("ALTER TABLE LocationData  ADD COLUMN timestamp TEXT")
    }
}
