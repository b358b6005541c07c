/*
 * Maintains the rolling window of per-day report entries and the all-time totals held in the
 * shared setting. updateDailyReportData pads reportDataDaily with zeroed entries for each day from
 * the last stored one up to today. It caps the list at 28 entries by dropping the oldest, then
 * persists the setting. addExerciseResult calls it first, then adds one exercise's score and a
 * count of one to today's entry and to the totals, for both the given level and ALL, and persists
 * again. Stored dates are yyyy/MM/dd strings from dateFormatter and are compared as strings; chart
 * labels use MM/dd.
 */
package com.daldavel.android.sightsinging.report

import android.content.Context
import android.util.Log
import com.daldavel.android.sightsinging.ReportKey
import com.daldavel.android.sightsinging.ReportLevel
import com.daldavel.android.sightsinging.getSetting
import com.daldavel.android.sightsinging.storeSetting
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

fun updateDailyReportData(context: Context) {
    // Check if the report data for the last 28 days has been completed.
    //    - Even if the last report data exists, PRACTICE may not have been performed for several days.
    //      => Check the last date from the report data for the last 28 days.
    val setting = getSetting()
    val dailyReports: MutableList<DailyReport> = setting.reportDataDaily
    val calendar = Calendar.getInstance()
    val currentDateTime: Date = calendar.time
    val currentDate: String = dateFormatter.format(currentDateTime)
    var dateLabel: String
    var insertCount = 0
    // 27 makes the loop below run for 27 days ago down to 0, which gives 28 entries ending today.
    if (dailyReports.size == 0) {
        // If Report data does not exist, the report data for the last 28 days can be registered
        insertCount = REPORT_MAX_DAYS - 1
    } else {
        // Register the days missing since the last report, at most 28
        val lastDailyReport = dailyReports.get(dailyReports.size-1)
        val lastDate: Date = dateFormatter.parse(lastDailyReport.date)
        val parsedCurrentDate = dateFormatter.parse(currentDate)
        // Milliseconds divided by 86,400,000 and rounded gives whole days between the two
        // date-only values, also across a daylight-saving change (a 23 or 25 hour day).
        val diffDays = Math.round((parsedCurrentDate.time - lastDate.time) / (60 * 60 * 24 * 1000.0))
        // Examples: a last entry from 3 days ago gives 2, which adds entries for 2 days ago, 1 day
        // ago and today. The same day gives -1 and adds nothing. A gap of 100 days gives 27, so 28
        // fresh entries push out every older one.
        insertCount = Math.min(diffDays.toInt() - 1, REPORT_MAX_DAYS - 1)
    }

    // Register initial value = 0
    while (-1 < insertCount) {
        val calendar = Calendar.getInstance().apply {
            add(Calendar.DATE, -insertCount)
        }
        val calendarDate = calendar.time
        val regDate = dateFormatter.format(calendarDate)
        dateLabel = dateFormatterForLabel.format(calendarDate)
        val newDailyReport = DailyReport(
            regDate,
            dateLabel
        )
        dailyReports.add(newDailyReport)
        // Dropping index 0 removes the oldest entry, so the list never grows past REPORT_MAX_DAYS.
        if (dailyReports.size > REPORT_MAX_DAYS) {
            dailyReports.removeAt(0)
        }
        insertCount = insertCount - 1
    }

    // Store data
    storeSetting(context)
}

/**
 * Records one finished exercise in today's entry and in the totals, for the given level and for
 * ALL, then persists the setting.
 */
fun addExerciseResult(
            score: Int,
            level: ReportLevel,
            context: Context
        ) {

    // Check if the report data for the last 28 days has been completed.
    updateDailyReportData(context)

    val setting = getSetting()
    val dailyReports: MutableList<DailyReport> = setting.reportDataDaily
    val calendar = Calendar.getInstance()
    val currentDateTime: Date = calendar.time
    val currentDate: String = dateFormatter.format(currentDateTime)
    var dateLabel: String
    // If report data exists
    var addResult: Boolean
    // updateDailyReportData has just run, so the last entry is read without an empty check. String
    // equality on the yyyy/MM/dd form decides whether today's entry exists.
    if (currentDate == dailyReports.get(dailyReports.size - 1).date) {
        var result: MutableMap<ReportKey, Int>?
        result = dailyReports.get(dailyReports.size-1).levelsData.get(level)
        // If the level has no map, a zeroed one is inserted first so the increments below have a
        // base.
        if (result == null) {
            dailyReports.get(dailyReports.size-1).levelsData.put(
                level, mutableMapOf(
                    ReportKey.COUNT to 0,
                    ReportKey.SCORE to 0
                )
            )
            result = dailyReports.get(dailyReports.size-1).levelsData.get(level)
        }
        val count = result?.get(ReportKey.COUNT)
        val scoreTotal = result?.get(ReportKey.SCORE)
        if (count != null && scoreTotal != null) {
            result?.put(ReportKey.COUNT, count + 1)
            result?.put(ReportKey.SCORE, scoreTotal + score)
        }

        // Today's ALL entry receives the same score and one more count.
        result = dailyReports.get(dailyReports.size-1).levelsData.get(ReportLevel.ALL)
        val allCount = result?.get(ReportKey.COUNT)
        val allScoreTotal = result?.get(ReportKey.SCORE)
        if (allCount != null && allScoreTotal != null) {
            result?.put(ReportKey.COUNT, allCount + 1)
            result?.put(ReportKey.SCORE, allScoreTotal + score)
        }
    } else {
        // if report data does not exist.
        dateLabel = dateFormatterForLabel.format(currentDateTime)
        val newDailyReport = DailyReport(
            currentDate,
            dateLabel
        )
        // Add the data of PRACTICE of level
        newDailyReport.levelsData.put(
            level, mutableMapOf(
                ReportKey.COUNT to 1,
                ReportKey.SCORE to score
            )
        )
        // Add the data of PRACTICE of all
        newDailyReport.levelsData.put(
            ReportLevel.ALL, mutableMapOf(
                ReportKey.COUNT to 1,
                ReportKey.SCORE to score
            )
        )
        dailyReports.add(newDailyReport)
        if (dailyReports.size > REPORT_MAX_DAYS) {
            dailyReports.removeAt(0)
        }
    }

    // Update Report Data
    val totalReports: TotalReport = setting.reportDataTotal
    // The all-time totals follow the same pattern, a missing level map getting zeros first.
    var result = totalReports.levelsData.get(level)
    if (result == null) {
        totalReports.levelsData.put(
            level, mutableMapOf(
                ReportKey.COUNT to 0,
                ReportKey.SCORE to 0
            )
        )
        result = totalReports.levelsData.get(level)
    }
    addResult = true
    val totalScore = result?.get(ReportKey.SCORE)
    // Overflow guard: with score 80, the score is added only while the total stays below
    // Int.MAX_VALUE - 80. Otherwise the addition is skipped and logged.
    if (totalScore != null && totalScore < Int.MAX_VALUE - score) {
        result?.put(ReportKey.SCORE, totalScore + score)
    } else {
        addResult = false
        Log.d(
            TAG,
            "[Warning] The total score for the level, ${level}, reaches the value of 'Int.Max_VALUE'."
        )
    }
    // The count is bumped only after the score was added, so a skipped score never leaves the
    // count one ahead.
    if (addResult == true) {
        val totalCount = result?.get(ReportKey.COUNT)
        if (totalCount != null && totalCount < Int.MAX_VALUE - 1) {
            result?.put(ReportKey.COUNT, totalCount + 1)
        } else {
            Log.d(
                TAG,
                "[Warning] The total count for the level, ${level}, reaches the value of 'Int.Max_VALUE'."
            )
        }
    }
    // The flag is reset so the ALL totals get their own check, independent of the level's result.
    addResult = true
    result = totalReports.levelsData.get(ReportLevel.ALL)
    val totalScoreAll = result?.get(ReportKey.SCORE)
    if (totalScoreAll != null && totalScoreAll < Int.MAX_VALUE - score) {
        result =
            totalReports.levelsData.get(ReportLevel.ALL)
        result?.put(ReportKey.SCORE, totalScoreAll + score)
    } else {
        addResult = false
        Log.d(
            TAG,
            "[Warning] The total score for all reaches the value of 'Int.Max_VALUE'."
        )
    }
    if (addResult == true) {
        val totalCount = result?.get(ReportKey.COUNT)
        if (totalCount != null && totalCount < Int.MAX_VALUE - 1) {
            result = totalReports.levelsData.get(ReportLevel.ALL)
            result?.put(ReportKey.COUNT, totalCount + 1)
        } else {
            Log.d(
                TAG,
                "[Warning] The total count for  all reaches the value of 'Int.Max_VALUE'."
            )
        }
    }
    // Store data
    storeSetting(context)
}

/**
 * Returns new maps on each call, with COUNT and SCORE at 0 for all eight levels. As a default
 * argument it is evaluated per construction, so reports never share maps.
 */
fun getInitializedLevelsData(): MutableMap<ReportLevel, MutableMap<ReportKey, Int>>{
    val levelsData = mutableMapOf(
        ReportLevel.ALL to mutableMapOf(
            ReportKey.COUNT to 0,
            ReportKey.SCORE to 0
        ),
        ReportLevel.SCALE to mutableMapOf(
            ReportKey.COUNT to 0,
            ReportKey.SCORE to 0
        ),
        ReportLevel.INTRODUCTORY to mutableMapOf(
            ReportKey.COUNT to 0,
            ReportKey.SCORE to 0
        ),
        ReportLevel.INTRODUCTORY_II to mutableMapOf(
            ReportKey.COUNT to 0,
            ReportKey.SCORE to 0
        ),
        ReportLevel.EASY to mutableMapOf(
            ReportKey.COUNT to 0,
            ReportKey.SCORE to 0
        ),
        ReportLevel.MODERATE to mutableMapOf(
            ReportKey.COUNT to 0,
            ReportKey.SCORE to 0
        ),
        ReportLevel.DIFFICULT to mutableMapOf(
            ReportKey.COUNT to 0,
            ReportKey.SCORE to 0
        ),
        ReportLevel.CUSTOM to mutableMapOf(
            ReportKey.COUNT to 0,
            ReportKey.SCORE to 0
        )
    )
    return levelsData
}

/**
 * Produces the stored date strings; ReportActivity also uses it, and the quoted slashes are
 * literal.
 */
val dateFormatter = SimpleDateFormat("yyyy'/'MM'/'dd")
private val dateFormatterForLabel = SimpleDateFormat("MM/dd")
private const val TAG = "ReportLib"
/**
 * 28 days: the length of the daily window.
 */
private const val REPORT_MAX_DAYS = 4*7
