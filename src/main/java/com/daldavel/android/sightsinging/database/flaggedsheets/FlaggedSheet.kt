/*
 * Describes one row of Room's flagged-sheet table: the settings a sheet was made with, its notes
 * and its tempo, keyed by a random UUID. The non-primitive fields depend on
 * SightSingingTypeConverters to map to columns. toBeRemoved marks a session copy for deletion when
 * the repository applies session changes.
 */
package com.daldavel.android.sightsinging.database.flaggedsheets

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Level
import com.daldavel.android.sightsinging.MinorScale
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.ReportLevel
import com.daldavel.android.sightsinging.TimeSignature
import java.util.Date
import java.util.UUID

/**
 * No tableName is given, so the table takes the class name, which the DAO queries as flaggedsheet;
 * SQLite table names ignore case.
 */
@Entity
data class FlaggedSheet (

    @PrimaryKey val id: UUID = UUID.randomUUID(),
    val level: Level,
    val reportLevel: ReportLevel,
    val key: Key,
    val isMajor: Boolean,
    val minorScale: MinorScale,
    val timeSignature: TimeSignature,
    val barsCount: BarsCount,
    var tempo: Int,
    val clef: Clef,
    val notes: List<Note>,

    var toBeRemoved: Boolean = false,
    @ColumnInfo(name = "created_at") val createdAt: Date = Date()

) {
    /**
     * Fills in the same defaults as the primary constructor, a fresh id, toBeRemoved false and the
     * current time, for callers that pass only the sheet's own data.
     */
    constructor(
            level: Level,
            reportLevel: ReportLevel,
            key: Key,
            isMajor: Boolean,
            minorScale: MinorScale,
            timeSignature: TimeSignature,
            barsCount: BarsCount,
            tempo: Int,
            clef: Clef,
            notes: List<Note>
    ) : this(
            UUID.randomUUID(),
            level,
            reportLevel,
            key,
            isMajor,
            minorScale,
            timeSignature,
            barsCount,
            tempo,
            clef,
            notes,
            false,
            Date()
    )
}
