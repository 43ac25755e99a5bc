/*
 * Upgrades from version 3 to 4 by creating the PassengersItem table keyed by id. IF NOT EXISTS
 * turns it into a no-op when the table is already present.
 */
package com.velvilia.driver.data.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration_3_4 : Migration(3, 4) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS PassengersItem (id INTEGER ,address  TEXT,name  TEXT,image  TEXT,is_select INTEGER,is_picked INTEGER , PRIMARY KEY(id))")
    }
}
