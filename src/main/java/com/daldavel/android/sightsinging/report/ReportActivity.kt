/*
 * Shows the practice report screen: a bar chart of recent days for one chosen level, with either
 * average score or exercise count, plus figures for all time, the daily window and today. onCreate
 * binds the views, brings the stored daily window up to date through updateDailyReportData and
 * then calls render. render reads the report key from the shared setting and hands off to
 * renderScoreChart or renderCountChart. The switch writes that key back to the setting and renders
 * again, and the level picker dialog reports its choice through onReportLevelSelected, which also
 * renders again. All figures come from setting.reportDataDaily and setting.reportDataTotal, which
 * ReportLib maintains.
 */
package com.daldavel.android.sightsinging.report

import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.daldavel.android.sightsinging.BaseActivity
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.ReportKey
import com.daldavel.android.sightsinging.ReportLevel
import com.daldavel.android.sightsinging.SCORE_GREEN_BORDER
import com.daldavel.android.sightsinging.SCORE_YELLOW_BORDER
import com.daldavel.android.sightsinging.databinding.ActivityReportBinding
import com.daldavel.android.sightsinging.getDisplayValueForReportLevel
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.getSetting
import com.daldavel.android.sightsinging.getToolbarColor
import com.daldavel.android.sightsinging.getToolbarTextSize
import com.daldavel.android.sightsinging.libraries.barchart.data.Scale
import com.daldavel.android.sightsinging.libraries.barchart.view.BarChartView
import com.daldavel.android.sightsinging.popups.ReportLevelPickerFragment
import com.daldavel.android.sightsinging.storeSetting
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.ThreadLocalRandom

/**
 * Fragment tag used both to show the level picker and to find it again after the activity is
 * recreated.
 */
private const val DIALOG_REPORT_LEVEL = "DialogReportLevel"

class ReportActivity : BaseActivity(), ReportLevelPickerFragment.Callbacks {
    private lateinit var binding: ActivityReportBinding
    private lateinit var averageScoreLabel: TextView
    private lateinit var exerciseCountLabel: TextView
    private lateinit var totalLabel: TextView
    private lateinit var recentLabel: TextView
    private lateinit var todayLabel: TextView
    private lateinit var totalNumber: TextView
    private lateinit var recentNumber: TextView
    private lateinit var todayNumber: TextView
    private lateinit var barChart: BarChartView
    private lateinit var reportSwitch: SwitchCompat
    private lateinit var toolbar: Toolbar
    private lateinit var reportLevelText: TextView
    private lateinit var reportLevelChangeButton: Button
    /**
     * The chosen level lives only in this field, so each new instance of the activity starts at
     * ALL.
     */
    private var reportLevelSelected: ReportLevel = ReportLevel.ALL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReportBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A picker dialog that the fragment manager restores after recreation does not keep the
        // callbacks reference set on the old instance, so it is pointed at this activity again.
        if (savedInstanceState != null) {
            val dialogReportLevel = supportFragmentManager.findFragmentByTag(DIALOG_REPORT_LEVEL) as ReportLevelPickerFragment?
            dialogReportLevel?.callbacks = this
        }

        toolbar = binding.toolbar
        val toolbarTitle = binding.toolbarTitle
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbarTitle.text = toolbar.title
        toolbarTitle.textSize = getToolbarTextSize(applicationContext)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        reportSwitch = binding.reportSwitch
        // The listener is set before the first render, and render's own isChecked update can fire
        // it; that path stores the same key again and renders once more, and the second pass
        // leaves the switch unchanged, so it stops there.
        reportSwitch.setOnCheckedChangeListener { _, value ->
            reportKeyValueChanged(value)
        }

        averageScoreLabel = binding.averageScoreLabel
        exerciseCountLabel = binding.exerciseCountLabel

        totalLabel = binding.totalLabel
        recentLabel = binding.recentLabel
        todayLabel = binding.todayLabel

        totalNumber = binding.totalNumber
        recentNumber = binding.recentNumber
        todayNumber = binding.todayNumber

        barChart = binding.barChart
        barChart.setXLabelSkip(7)
        reportLevelText = binding.reportLevel
        reportLevelChangeButton = binding.reportLevelChangeButton
        // Opens the picker with the current level preselected; the choice comes back through
        // onReportLevelSelected.
        reportLevelChangeButton.setOnClickListener {
            val dialogReportLevel = ReportLevelPickerFragment.newInstance(reportLevelSelected)
            dialogReportLevel.callbacks = this
            dialogReportLevel.show(supportFragmentManager, DIALOG_REPORT_LEVEL)
        }

        // The condensed sans-serif typeface is applied to the three figure labels only when the
        // language is "de".
        if (getLanguage(applicationContext) == "de") {
            totalLabel.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
            recentLabel.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
            todayLabel.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
        }

        // Must run before render, because it appends today's entry and any missing days, and both
        // chart methods call data.last(), which throws on an empty list.
        updateDailyReportData(applicationContext)

        render()
    }

    override fun onResume() {
        super.onResume()
        // The toolbar color is read from the settings again on each resume, so a change made on
        // another screen shows on return.
        toolbar.setBackgroundColor(getToolbarColor(applicationContext))
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Checked means COUNT and unchecked means SCORE. The key is persisted before the chart is
     * redrawn.
     */
    private fun reportKeyValueChanged(value: Boolean) {
        getSetting().reportSelected = if (value) ReportKey.COUNT else ReportKey.SCORE
        storeSetting(applicationContext)
        render()
    }

    private fun render() {
        val setting = getSetting()
        reportLevelText.text = getDisplayValueForReportLevel(reportLevelSelected, applicationContext)
        // The label of the active mode is drawn at full alpha and the other at half.
        when (setting.reportSelected) {
            ReportKey.SCORE -> {
                reportSwitch.isChecked = false
                averageScoreLabel.alpha = 1f
                exerciseCountLabel.alpha = 0.5f
                renderScoreChart(reportLevelSelected)
            }
            ReportKey.COUNT -> {
                reportSwitch.isChecked = true
                averageScoreLabel.alpha = 0.5f
                exerciseCountLabel.alpha = 1f
                renderCountChart(reportLevelSelected)
            }
        }
    }

    /**
     * For each daily entry that holds both keys for the level, the bar is the score sum divided by
     * the count; for example, 240 over 3 exercises gives 80. The bar is green at or above
     * SCORE_GREEN_BORDER, yellow at or above SCORE_YELLOW_BORDER, and red otherwise.
     */
    private fun renderScoreChart(level: ReportLevel) {
        val setting = getSetting()
        val data = setting.reportDataDaily
        // mutableMapOf keeps insertion order, so the bars follow the list order. barColors is
        // appended in the same loop, so color i matches bar i as long as the MM/dd labels are
        // distinct.
        val barData: MutableMap<String, Float> = mutableMapOf()
        val barColors: MutableList<Int> = mutableListOf()

        // These sums cover only the daily window and feed the middle figure.
        var totalCount = 0
        var totalScore = 0

        for (report in data) {
            val count = report.levelsData[level]?.get(ReportKey.COUNT)
            val score = report.levelsData[level]?.get(ReportKey.SCORE)
            if (count != null && score != null) {
                val average = score.toFloat() / count
                barData[report.dateLabel] = average
                val colorId = if (average >= SCORE_GREEN_BORDER) {
                    R.color.greenColor
                } else if (average >= SCORE_YELLOW_BORDER) {
                    R.color.yellowColor
                } else {
                    R.color.redColor
                }
                barColors.add(
                    ContextCompat.getColor(
                        applicationContext,
                        colorId
                    )
                )
                totalCount += count
                totalScore += score
            }
        }

        // The all-time average comes from reportDataTotal; it is 0 when either key is absent or
        // the count is zero.
        val totalAverage: Float = setting.reportDataTotal.levelsData[level]?.get(ReportKey.COUNT)?.let { totalCount ->
            setting.reportDataTotal.levelsData[level]?.get(ReportKey.SCORE)?.let { totalScore ->
                if (totalCount > 0) totalScore.toFloat() / totalCount
                else 0f
            }
        } ?: 0f
        // Example: two days with counts 2 and 3 and scores 150 and 240 give 390 / 5 = 78.
        val recentAverage: Float = if (totalCount > 0) totalScore.toFloat() / totalCount else 0f
        // The last list entry is today's, because updateDailyReportData appended it in onCreate.
        val todayAverage: Float = data.last().let { today ->
            today.levelsData[level]?.get(ReportKey.COUNT)?.let { todayCount ->
                today.levelsData[level]?.get(ReportKey.SCORE)?.let { todayScore ->
                    if (todayCount > 0) todayScore.toFloat() / todayCount
                    else 0f
                }
            } ?: 0f
        }

        // Exactly 100 is shown as "100"; every other value goes through the number_first_decimal
        // string resource format.
        totalNumber.text = if (totalAverage == 100f) {
            totalAverage.toInt().toString()
        } else {
            String.format(getString(R.string.number_first_decimal), totalAverage)
        }
        recentNumber.text = if (recentAverage == 100f) {
            recentAverage.toInt().toString()
        } else {
            String.format(getString(R.string.number_first_decimal), recentAverage)
        }
        todayNumber.text = if (todayAverage == 100f) {
            todayAverage.toInt().toString()
        } else {
            String.format(getString(R.string.number_first_decimal), todayAverage)
        }
        // The score chart always uses a fixed scale from 0 to 100.
        barChart.setScale(Scale(0f, 100f))
        barChart.animate(barData, barColors)
    }

    /**
     * Bars are the raw daily counts, and the largest one is tracked to size the axis.
     */
    private fun renderCountChart(level: ReportLevel) {
        val setting = getSetting()
        val data = setting.reportDataDaily
        val barData: MutableMap<String, Float> = mutableMapOf()

        var totalCount = 0
        var largest = 0

        for (report in data) {
            val count = report.levelsData[level]?.get(ReportKey.COUNT)
            if (count != null) {
                barData[report.dateLabel] = count.toFloat()
                totalCount += count
                if (count > largest) {
                    largest = count
                }
            }
        }

        val totalCountValue = setting.reportDataTotal.levelsData[level]?.get(ReportKey.COUNT)
        totalNumber.text = totalCountValue.toString()
        // Sum of the counts over the daily window.
        recentNumber.text = totalCount.toString()
        val todayCount = data.last().levelsData[level]?.get(ReportKey.COUNT)
        todayNumber.text = todayCount.toString()

        // Round the axis maximum up to a fixed step above the largest daily count
        val maxAxisValue: Int = if (largest < 9) {
            // The thresholds double at each step and each ceiling sits just above its threshold.
            // For example, largest 5 gives 10; largest 9 fails "< 9" and gives 20; largest 30
            // gives 40.
            10
        } else if (largest < 18) {
            20
        } else if (largest < 36) {
            40
        } else if (largest < 72) {
            80
        } else if (largest < 144) {
            160
        } else if (largest < 288) {
            320
        } else if (largest < 576) {
            640
        } else if (largest < 1152) {
            1280
        } else if (largest < 2304) {
            2560
        } else if (largest < 4608) {
            5120
        } else {
            // From 4608 up, the axis ends exactly at the largest count, so the tallest bar reaches
            // the top.
            largest
        }

        barChart.setScale(Scale(0f, maxAxisValue.toFloat()))
        // No per-bar colors are passed here, unlike in the score chart.
        barChart.animate(barData, emptyList())
    }

    /**
     * Only the field changes and the level is not persisted; render then redraws with it.
     */
    override fun onReportLevelSelected(reportLevel: ReportLevel) {
        reportLevelSelected = reportLevel
        render()
    }

    // Fills the report data with random sample values for debugging
    private fun prepareFakeDataForDebug() {
        val setting = getSetting()
        // Both the daily list and the totals are replaced in memory only; storeSetting is not
        // called here.
        setting.reportDataDaily = mutableListOf()
        setting.reportDataTotal = TotalReport()
        val debugDateFormatter = SimpleDateFormat("MM/dd")

        // -28 until 0 covers 28 days, from 28 days ago up to yesterday; today is not included.
        val recentDays = -28 until 0
        for (daysAgo in recentDays) {
            val date = Calendar.getInstance()
            date.add(Calendar.DAY_OF_MONTH, daysAgo)
            val archivedDate = dateFormatter.format(date.time)
            val dateLabel = debugDateFormatter.format(date.time)
            val count = 1
            // nextInt(0, 30) yields 0 to 29, so the 28-day-old entry scores 14 to 43 and
            // yesterday's entry scores 68 to 97, giving a rising trend.
            val score = ThreadLocalRandom.current().nextInt(0, 30) + 10 + (daysAgo + 30) * 2

            val dailyReport = DailyReport(archivedDate, dateLabel)
            dailyReport.levelsData[ReportLevel.EASY] = mutableMapOf(
                Pair(ReportKey.COUNT, count),
                Pair(ReportKey.SCORE, score),
            )
            dailyReport.levelsData[ReportLevel.ALL] = mutableMapOf(
                Pair(ReportKey.COUNT, count),
                Pair(ReportKey.SCORE, score),
            )
            setting.reportDataDaily.add(dailyReport)
            // A new TotalReport starts with zeroed maps for every level, so the !! lookups find
            // values. Only EASY and ALL are filled.
            with(setting.reportDataTotal) {
                levelsData[ReportLevel.EASY]!![ReportKey.SCORE] = levelsData[ReportLevel.EASY]!![ReportKey.SCORE]!! + score
                levelsData[ReportLevel.EASY]!![ReportKey.COUNT] = levelsData[ReportLevel.EASY]!![ReportKey.COUNT]!! + 1
                levelsData[ReportLevel.ALL]!![ReportKey.SCORE] = levelsData[ReportLevel.ALL]!![ReportKey.SCORE]!! + score
                levelsData[ReportLevel.ALL]!![ReportKey.COUNT] = levelsData[ReportLevel.ALL]!![ReportKey.COUNT]!! + 1
            }
        }
    }
}
