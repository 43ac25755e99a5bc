/*
 * Checks that a "CaravanDb" file written in the layout of schema versions 2, 3 or 4 opens through
 * CaravanDatabase.getInstance as version 5 with its rows kept. storeDatabase writes the old tables
 * with raw SQLite and stamps the file's user version; openAndRead then opens it the way the app
 * does, checks the kept user and fix, and runs one query of the caller's choosing. The two steps
 * must run in that order, because getInstance keeps a single instance. To store a second version
 * in the same test, that instance has to be closed and cleared first.
 */
package com.velvilia.driver

import android.database.sqlite.SQLiteDatabase
import com.velvilia.driver.data.db.database.CaravanDatabase
import com.velvilia.driver.network.model.response.trip.PassengersItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class DatabaseUpgradeTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Stores "CaravanDb" as [version] had it (Room's v5 tables less what later versions added), a row in each table. */
    private fun storeDatabase(version: Int) {
        // Creates the databases directory first, because openOrCreateDatabase cannot make missing
        // parent folders.
        val file = app.getDatabasePath("CaravanDb").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS `VerifyOtpData` (`id` INTEGER NOT NULL, `accessToken` TEXT, `expiresAt` TEXT, `tokenType` TEXT, `isTripStarted` INTEGER, `trip_log_id` INTEGER, `trip_log_status` INTEGER, `trip_log_channel` TEXT, `user_id` INTEGER, `user_name` TEXT, `user_phone` TEXT, `user_phoneCode` INTEGER, `user_vehicle` TEXT, PRIMARY KEY(`id`))")
            // Before version 3 LocationData has only lat, longitude and id, so the migration has
            // to add speed and timestamp itself.
            db.execSQL("CREATE TABLE IF NOT EXISTS `LocationData` (`lat` TEXT, `longitude` TEXT, " +
                (if (version >= 3) "`speed` TEXT, `timestamp` TEXT, " else "") + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            // Before version 4 there is no PassengersItem table at all, so after the upgrade the
            // passenger list must come back empty rather than fail.
            if (version >= 4) db.execSQL("CREATE TABLE IF NOT EXISTS `PassengersItem` (`address` TEXT, `name` TEXT, `image` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `is_select` INTEGER, `is_picked` INTEGER)")
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            db.execSQL("INSERT INTO room_master_table (id, identity_hash) VALUES (?, ?)", arrayOf(42, "version $version"))
            db.execSQL("INSERT INTO VerifyOtpData (id, accessToken, user_id, user_name) VALUES (?, ?, ?, ?)", arrayOf(1, "token-1", 1, "Omar Haddad"))
            db.execSQL("INSERT INTO LocationData (lat, longitude) VALUES (?, ?)", arrayOf("25.2048", "55.2708"))
            if (version >= 4) db.execSQL("INSERT INTO PassengersItem (id, name, is_picked) VALUES (?, ?, ?)", arrayOf(101, "Layla Karim", 1))
            // Sets SQLite's user_version. That is the number Room's open helper compares with 5 to
            // decide which migrations to run.
            db.version = version
        }
    }

    /** Opens the database as the app does, checks the kept user and fix, and reads [read] (off the main thread, as Room requires). */
    private fun <T> openAndRead(read: (CaravanDatabase) -> T): T = inBackground {
        val database = CaravanDatabase.getInstance(app)
        // Runs inside inBackground as well, so every DAO call stays off the main thread.
        assertEquals("Omar Haddad", database.userDAO().getSingleUserData(1).user!!.name)
        val location = database.locationDao().getAll().single()
        assertEquals("25.2048" to "55.2708", location.lat to location.longitude)
        // Reads the version through Room's own helper, so it proves the migration finished rather
        // than the file merely opening.
        assertEquals(5, database.openHelper.readableDatabase.version)
        read(database)
    }

    @Test
    fun version2DatabaseOpensAsVersion5KeepingItsRows() {
        storeDatabase(2)
        assertEquals(emptyList<PassengersItem>(), openAndRead { it.passengerDao().getAllPassengers() })
    }

    @Test
    fun versions3And4OpenAsVersion5KeepingTheirRows() {
        storeDatabase(3)
        assertEquals(emptyList<PassengersItem>(), openAndRead { it.passengerDao().getAllPassengers() })

        // Without these three steps getInstance would hand back the already-open version-3
        // database, and storing version 4 would write into a file that is still held open.
        inBackground { CaravanDatabase.getInstance(app).close() }
        clearStatic(CaravanDatabase::class.java, "sInstance")
        app.deleteDatabase("CaravanDb")
        storeDatabase(4)
        // The version-4 row was stored with is_picked set to 1, and here it is the single row
        // returned by getPickedPassengers(1).
        val passenger = openAndRead { it.passengerDao().getPickedPassengers(1) }.single()
        assertEquals(101 to "Layla Karim", passenger.id to passenger.name)
        // pick_up_time did not exist in the version-4 table, so the migrated row must read back
        // with no value.
        assertNull(passenger.pick_up_time)
    }
}
