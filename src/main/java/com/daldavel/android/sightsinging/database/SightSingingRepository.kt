/*
 * Keeps one shared repository for the app, backed by the Room database. Reads come from the DAO as
 * LiveData. Writes are queued on one background thread. Separate fields hold the current session's
 * sheets, diagnostic step and clef in memory, and session edits to flagged sheets only reach the
 * table when applyChangesInFlaggedSheetsInSessionToDatabase runs.
 */
package com.daldavel.android.sightsinging.database

import android.content.Context
import androidx.lifecycle.LiveData
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.DiagnosticStep
import com.daldavel.android.sightsinging.database.flaggedsheets.FlaggedSheet
import com.daldavel.android.sightsinging.database.flaggedsheets.FlaggedSheetDao
import com.daldavel.android.sightsinging.diagnostic.DiagnosticSheet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SightSingingRepository private constructor(context: Context) {

    companion object {
        private var INSTANCE: SightSingingRepository? = null

        /**
         * Only the first call builds the instance, so any later call, whatever context it passes,
         * is ignored.
         */
        fun initialize(context: Context) {
            if (INSTANCE == null) {
                INSTANCE = SightSingingRepository(context)
            }
        }

        /**
         * Throws until initialize has been called, so initialize must run before any caller asks
         * for the repository.
         */
        fun get(): SightSingingRepository {
            return INSTANCE ?:
                throw IllegalStateException("SightSingingRepository must be initialized")
        }
    }

    private val database = SightSingingDatabase.getInstance(context)
    private val flaggedSheetDao = database.flaggedSheetDao()

    /**
     * Having a single thread means DAO writes run one at a time, in the order they were queued,
     * off the caller's thread.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * The session fields below live only in memory and are never written by this class.
     */
    var flaggedSheetInSession: FlaggedSheet? = null
    var flaggedSheetsInSession: MutableList<FlaggedSheet> = mutableListOf()
    var diagnosticStepInSession: DiagnosticStep = DiagnosticStep.NONE
    var diagnosticSheetInSession: DiagnosticSheet? = null
    var diagnosticClef: Clef = Clef.TREBLE
    var trainingSheetInSession: DiagnosticSheet? = null


    fun getFlaggedSheets(): LiveData<List<FlaggedSheet>> = flaggedSheetDao.getFlaggedSheets()

    private fun insertOrUpdateFlaggedSheet(flaggedSheet: FlaggedSheet) {
        executor.execute {
            flaggedSheetDao.insertOrUpdateFlaggedSheet(flaggedSheet)
        }
    }

    private fun deleteFlaggedSheet(flaggedSheet: FlaggedSheet) {
        executor.execute {
            flaggedSheetDao.deleteFlaggedSheet(flaggedSheet)
        }
    }

    /**
     * Queues a delete for each sheet marked toBeRemoved and an insert-or-replace for every other
     * sheet, in list order. It returns before the writes finish and leaves the session list
     * untouched.
     */
    fun applyChangesInFlaggedSheetsInSessionToDatabase() {
        flaggedSheetsInSession.forEach { flaggedSheetInSession ->
            if (flaggedSheetInSession.toBeRemoved) {
                deleteFlaggedSheet(flaggedSheetInSession)
            } else {
                insertOrUpdateFlaggedSheet(flaggedSheetInSession)
            }
        }
    }

    fun clearFlaggedSheetsInSession() {
        flaggedSheetInSession = null
        // Assigns a new list instead of clearing the old one, so any other reference to the old
        // list keeps its contents.
        flaggedSheetsInSession = mutableListOf()
    }
}
