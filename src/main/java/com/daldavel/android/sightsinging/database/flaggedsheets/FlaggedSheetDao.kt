/*
 * Room generates the code for this interface: a newest-first LiveData list of flagged sheets, an
 * insert that overwrites on id conflict, and a delete that matches by primary key.
 */
package com.daldavel.android.sightsinging.database.flaggedsheets

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FlaggedSheetDao {

    /**
     * Sorting by id second breaks ties between sheets created in the same millisecond, so their
     * order stays fixed.
     */
    @Query("SELECT * FROM flaggedsheet ORDER BY created_at DESC, id DESC")
    fun getFlaggedSheets(): LiveData<List<FlaggedSheet>>

    /**
     * With REPLACE, inserting a sheet whose id already exists overwrites that row, which is how
     * edited session sheets are saved.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdateFlaggedSheet(flaggedSheet: FlaggedSheet)

    @Delete
    fun deleteFlaggedSheet(flaggedSheet: FlaggedSheet)
}
