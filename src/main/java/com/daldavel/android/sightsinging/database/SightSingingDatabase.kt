/*
 * Room database of flagged sheets, opened through one shared instance that is built on the first
 * request and reused afterwards.
 */
package com.daldavel.android.sightsinging.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.daldavel.android.sightsinging.database.flaggedsheets.FlaggedSheet
import com.daldavel.android.sightsinging.database.flaggedsheets.FlaggedSheetDao

private const val DATABASE_NAME = "sightsinging-database"

@Database(entities = [FlaggedSheet::class], version = 1, exportSchema = false)
@TypeConverters(SightSingingTypeConverters::class)
abstract class SightSingingDatabase : RoomDatabase() {

    abstract fun flaggedSheetDao(): FlaggedSheetDao

    companion object {
        @Volatile
        private var INSTANCE: SightSingingDatabase? = null

        /**
         * Double-checked locking: the volatile field is first read without a lock, then rechecked
         * inside synchronized so two threads cannot both build a database; the application context
         * keeps the instance from holding an activity.
         */
        fun getInstance(context: Context): SightSingingDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(
                context.applicationContext,
                SightSingingDatabase::class.java,
                DATABASE_NAME
            ).build().also { INSTANCE = it }
        }
    }
}
