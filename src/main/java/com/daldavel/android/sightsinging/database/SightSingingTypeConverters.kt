/*
 * Lets Room store the app's own types in SQLite columns. The enum-like types are saved as their
 * value, a String or, for BarsCount, an Int, and are rebuilt with fromString or fromInt. UUID is
 * stored as text and Date as epoch milliseconds. The note list and the nested levels map are
 * serialized to one JSON text column using the shared gsonWithNaNSupport instance. Each from/to
 * pair is meant to be the inverse of the other.
 */
package com.daldavel.android.sightsinging.database

import androidx.room.TypeConverter
import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Level
import com.daldavel.android.sightsinging.MinorScale
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.ReportKey
import com.daldavel.android.sightsinging.ReportLevel
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.gsonWithNaNSupport
import com.google.gson.reflect.TypeToken
import java.util.Date
import java.util.UUID

class SightSingingTypeConverters {

    @TypeConverter
    fun fromUUID(uuid: UUID?): String? {
        return uuid?.toString()
    }

    @TypeConverter
    fun toUUID(uuid: String?): UUID? {
        return UUID.fromString(uuid)
    }

    @TypeConverter
    fun fromLevel(level: Level?): String? {
        return level?.value
    }

    @TypeConverter
    fun toLevel(value: String?): Level? {
        // A null column stays null without calling fromString.
        return value?.let {
            Level.fromString(it)
        }
    }

    @TypeConverter
    fun fromReportLevel(reportLevel: ReportLevel?): String? {
        return reportLevel?.value
    }

    @TypeConverter
    fun toReportLevel(value: String?): ReportLevel? {
        return value?.let {
            ReportLevel.fromString(it)
        }
    }

    @TypeConverter
    fun fromKey(key: Key?): String? {
        return key?.value
    }

    @TypeConverter
    fun toKey(value: String?): Key? {
        return value?.let {
            Key.fromString(it)
        }
    }

    @TypeConverter
    fun fromMinorScale(minorScale: MinorScale?): String? {
        return minorScale?.value
    }

    @TypeConverter
    fun toMinorScale(value: String?): MinorScale? {
        return value?.let {
            MinorScale.fromString(it)
        }
    }

    @TypeConverter
    fun fromTimeSignature(timeSignature: TimeSignature?): String? {
        return timeSignature?.value
    }

    @TypeConverter
    fun toTimeSignature(value: String?): TimeSignature? {
        return value?.let {
            TimeSignature.fromString(it)
        }
    }

    @TypeConverter
    fun fromBarsCount(barsCount: BarsCount?): Int? {
        // Stored as an Int, not a String, so the matching column is numeric.
        return barsCount?.value
    }

    @TypeConverter
    fun toBarsCount(value: Int?): BarsCount? {
        return value?.let {
            BarsCount.fromInt(it)
        }
    }

    @TypeConverter
    fun fromClef(clef: Clef?): String? {
        return clef?.value
    }

    @TypeConverter
    fun toClef(value: String?): Clef? {
        return value?.let {
            Clef.fromString(value)
        }
    }

    @TypeConverter
    fun fromNotes(notes: List<Note>?): String? {
        // The whole list becomes one JSON string in a single column, not a row per note.
        return gsonWithNaNSupport.toJson(notes)
    }

    @TypeConverter
    fun toNotes(value: String?): List<Note>? {
        // The anonymous TypeToken subclass keeps the generic type List<Note> at runtime, despite
        // erasure, so Gson builds Note objects rather than generic maps.
        val notesType = object : TypeToken<List<Note>>() {}.type
        return gsonWithNaNSupport.fromJson(value, notesType)
    }

    @TypeConverter
    fun fromDate(date: Date?): Long? {
        // For example, Date(0) is stored as 0 and toDate(0) returns that same instant.
        return date?.time
    }

    @TypeConverter
    fun toDate(millisSinceEpoch: Long?): Date? {
        return millisSinceEpoch?.let {
            Date(it)
        }
    }

    @TypeConverter
    fun fromLevelsData(levelsData: Map<ReportLevel, Map<ReportKey, Int>>?): String? {
        return gsonWithNaNSupport.toJson(levelsData)
    }

    @TypeConverter
    fun toLevelsData(value: String?): Map<ReportLevel, Map<ReportKey, Int>>? {
        // Same TypeToken approach as the note list, here keeping both levels of the nested map's
        // key and value types for Gson.
        val levelsDataType = object : TypeToken<Map<ReportLevel, Map<ReportKey, Int>>>() {}.type
        return gsonWithNaNSupport.fromJson(value, levelsDataType)
    }
}
