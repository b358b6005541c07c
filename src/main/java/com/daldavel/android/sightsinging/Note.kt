/*
 * Holds one note's notation data and lets it travel through an Android Parcel. writeToParcel
 * writes the fields in a fixed order: doubles as is, the typed fields as their string value, and
 * booleans as ints. The Parcel constructor reads them back in that same order. Both must change
 * together, since adding or reordering a field on one side shifts every later read.
 */
package com.daldavel.android.sightsinging

import android.os.Parcel
import android.os.Parcelable

data class Note (
    var nLetterNotation: String,
    var nPitch: Double,
    var nLength: Double,
    var nPosition: Double,
    var nAccidental: Accidental,
    var nBeam: Beam,
    var nBeamSecond: Beam,
    var nStem: Stem,
    var nType: NoteType,
    var nTie: Tie,
    var nTuplet: Tuplet,
    var nDot: Boolean,
    var inNoBeamTuplet: Boolean = false
) : Parcelable {

    /**
     * A string that the matching fromString does not map gives null, and the !! then throws
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        Accidental.fromString(parcel.readString())!!,
        Beam.fromString(parcel.readString())!!,
        Beam.fromString(parcel.readString())!!,
        Stem.fromString(parcel.readString())!!,
        NoteType.fromString(parcel.readString())!!,
        Tie.fromString(parcel.readString())!!,
        Tuplet.fromString(parcel.readString())!!,
        parcel.readInt() == TRUE,
        parcel.readInt() == TRUE
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nLetterNotation)
        parcel.writeDouble(nPitch)
        parcel.writeDouble(nLength)
        parcel.writeDouble(nPosition)
        parcel.writeString(nAccidental.value)
        parcel.writeString(nBeam.value)
        parcel.writeString(nBeamSecond.value)
        parcel.writeString(nStem.value)
        parcel.writeString(nType.value)
        parcel.writeString(nTie.value)
        parcel.writeString(nTuplet.value)
        // Booleans are stored as the TRUE/FALSE ints below. Reading compares the int with TRUE, so
        // any other int reads back as false.
        parcel.writeInt(if (nDot) TRUE else FALSE)
        parcel.writeInt(if (inNoBeamTuplet) TRUE else FALSE)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Note> {
        override fun createFromParcel(parcel: Parcel): Note {
            return Note(parcel)
        }

        override fun newArray(size: Int): Array<Note?> {
            return arrayOfNulls(size)
        }

        /**
         * Rounds to two decimals by scaling by 100, rounding with Math.rint (ties go to even) and
         * scaling back. For example, 1.236 becomes 123.6, then 124.0, then 1.24, while 0.125
         * becomes 12.5, then 12.0, then 0.12.
         */
        @JvmStatic
        fun preprocessPositionData(aPosition: Double): Double {
            var result: Double = aPosition
            result *= 100
            result = Math.rint(result)
            result /= 100

            return result
        }
    }
}

/**
 * These int encodings for booleans are private to this file.
 */
private const val FALSE = 0

private const val TRUE = 1
