/*
 * Builds a score as a vertical column of stave fragments. render first removes the staves left by
 * a previous call, then groups the notes by stave, makes each note's position relative to its own
 * stave, and adds one StaveContainerViewFragment per stave in a single transaction. The bar count
 * and bar length are read from the shared setting object on every call, so clear and render find
 * the same stave count only while that setting is unchanged.
 */
package com.daldavel.android.sightsinging.dynamicscoreimage

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.convertDipToPx
import com.daldavel.android.sightsinging.scorecontainer.pixelOfBarWidth
import com.daldavel.android.sightsinging.scorecontainer.pixelOfScoreBeginningWidth
import com.daldavel.android.sightsinging.setting
import kotlin.math.floor
import kotlin.math.min

class DynamicScoreImageContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    fun render(fragmentManager: FragmentManager, notes: List<Note>, key: Key) {
        clear(fragmentManager = fragmentManager)
        val barsCount = setting.actualBarsCount().value
        val positionModifiedNotesPerStave: Map<Int, List<Note>> =
            preparePositionModifiedNotesForStaves(notes = notes)
        fragmentManager.beginTransaction().also {
            // Each stave holds up to four bars: 3 bars give 1 stave, and 8 bars give 8 / 4 = 2
            // staves. The count uses integer division once there are more than four bars.
            val stavesCount: Int = when (barsCount <= 4) {
                true -> 1
                false -> barsCount / 4
            }
            (0 until stavesCount).forEach { staveIndex ->
                val currentStaveBarsCount: Int = min(barsCount - staveIndex * 4, 4)
                val asFirst: Boolean = (staveIndex == 0)
                val asLast: Boolean = (staveIndex == stavesCount - 1)
                // getValue throws if a stave index has no entry, so every stave must receive at
                // least one note.
                it.add(
                    R.id.fragment_container,
                    StaveContainerViewFragment.newInstance(
                        asFirst = asFirst,
                        asLast = asLast,
                        barsCount = currentStaveBarsCount,
                        notes = positionModifiedNotesPerStave.getValue(staveIndex),
                        key = key,
                        timeSignature = setting.actualTimeSignature()
                    ),
                    "stave${staveIndex}"
                )
            }
            it.commit()
            // The height is 120 dp per stave. The width fits at most four bars plus the score
            // beginning width and a 16 dp margin. Both lines need layoutParams to be assigned
            // already.
            layoutParams.height = convertDipToPx(stavesCount * 120f).toInt()

            layoutParams.width =
                convertDipToPx((min(barsCount, 4) * pixelOfBarWidth + pixelOfScoreBeginningWidth + 16f).toFloat()).toInt()
        }
    }

    /**
     * Removes the fragments tagged stave0 upward for the current stave count, so render can add
     * new ones under the same tags.
     */
    private fun clear(fragmentManager: FragmentManager) {
        val barsCount = setting.actualBarsCount().value

        fragmentManager.beginTransaction().also {
            val stavesCount: Int = when (barsCount <= 4) {
                true -> 1
                false -> barsCount / 4
            }
            (0 until stavesCount).forEach { staveIndex ->
                fragmentManager.findFragmentByTag("stave${staveIndex}").also { fragment ->
                    if (fragment != null) {
                        it.remove(fragment)
                    }
                }
            }
            it.commit()
        }
    }

    /**
     * Keys are stave indexes, and a stave with no notes gets no entry. Notes keep their input
     * order within each stave.
     */
    private fun preparePositionModifiedNotesForStaves(notes: List<Note>): Map<Int, List<Note>> {
        val positionModifiedNotesPerStave: MutableMap<Int, MutableList<Note>> = mutableMapOf()
        notes.forEach { note ->
            val staveIndexNoteBelongsTo: Int = getStaveIndexNoteBelongsTo(note = note)
            // If positionModifiedNotesPerStave have not the staveIndexNoteBelongsTo key, MutableList() added.
            positionModifiedNotesPerStave.getOrPut(staveIndexNoteBelongsTo) { mutableListOf() }
            positionModifiedNotesPerStave[staveIndexNoteBelongsTo]!!.add(
                getPositionModifiedNote(
                    note = note,
                    staveIndexNoteBelongsTo = staveIndexNoteBelongsTo
                )
            )
        }

        return positionModifiedNotesPerStave
    }

    private fun getStaveIndexNoteBelongsTo(note: Note): Int {
        val quarterNotePerStave: Double = setting.quarterNotePerBar * 4

        // With quarterNotePerBar at 4, a stave spans 16 quarter notes, so a note at position 20
        // falls in stave floor(20 / 16) = 1.
        return floor(note.nPosition / quarterNotePerStave).toInt()
    }

    private fun getPositionModifiedNote(note: Note, staveIndexNoteBelongsTo: Int): Note {
        val quarterNotePerStave: Double = setting.quarterNotePerBar * 4
        val newNote: Note = note.copy()
        // For that note the position becomes 20 - 1 * 16 = 4, counted from the start of its stave.
        newNote.nPosition -= staveIndexNoteBelongsTo * quarterNotePerStave

        return newNote
    }
}
