/*
 * Upgrades from version 4 to 5 by adding the nullable pick_up_time text column that
 * PassengerDao.updateIndividual writes.
 */
package com.velvilia.driver.data.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration_4_5 : Migration(4, 5) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE PassengersItem  ADD COLUMN pick_up_time TEXT")
    }
}
