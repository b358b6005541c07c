/*
 * Checks the report screen's three figures (total, recent and today) and its chart colours, for
 * all levels and for two single levels, first as scores and then as counts. Two results go in
 * through addExerciseResult, three earlier daily entries are written straight into
 * reportDataDaily, and all of it is stored before the menu is built. The menu's today-count badge
 * then opens ReportActivity through the intent the menu started. Local helpers read the figures,
 * draw the chart into a bitmap to sample its colours, and choose a level through the report level
 * dialog's NumberPicker. The fixed screen qualifiers and native graphics give the chart a real
 * size and real drawn pixels, and the final step saves the whole screen as a PNG under
 * target/report.
 */
package com.daldavel.android.sightsinging.report

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.ReportKey
import com.daldavel.android.sightsinging.ReportLevel
import com.daldavel.android.sightsinging.getSetting
import com.daldavel.android.sightsinging.storeSetting
import com.daldavel.android.sightsinging.libraries.barchart.view.BarChartView
import com.daldavel.android.sightsinging.menu.MenuActivity
import com.daldavel.android.sightsinging.setting.SettingStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportActivityTest {

    @Test
    fun resultsShowInTheFiguresAndColouredBarsPerLevel() {
        val app = RuntimeEnvironment.getApplication()
        SettingStore.get().initSetting(app) // this test's (empty) preferences, not an earlier test's setting
        // Results added the way the exercise screen adds them.
        addExerciseResult(90, ReportLevel.EASY, app)
        addExerciseResult(30, ReportLevel.MODERATE, app)
        // Three earlier days of the 28 (all levels only): they count in the recent figure alone.
        for ((day, score) in listOf(20 to 85, 23 to 50, 25 to 20)) {
            // Each entry has a count of 1 and the given score, under ALL only, so the single-level
            // figures ignore them.
            getSetting().reportDataDaily[day].levelsData[ReportLevel.ALL] = mutableMapOf(ReportKey.COUNT to 1, ReportKey.SCORE to score)
        }
        storeSetting(app) // the menu reloads the stored setting

        // The menu's report item (its today-count action view) opens the report.
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val badge = menu.findViewById<TextView>(R.id.today_count)
        // Two results today, so the badge shows 2.
        assertEquals("2", badge.text.toString())
        (badge.parent as View).performClick()
        // Builds the report from the intent the menu started.
        val report = Robolectric.buildActivity(ReportActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()

        fun figures() = listOf(R.id.total_number, R.id.recent_number, R.id.today_number)
            .map { report.findViewById<TextView>(it).text.toString() }
        // Idles so the bars finish growing, draws the chart into an ARGB bitmap and returns the
        // distinct colours found.
        fun barColours(): Set<Int> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the bars grow in
            val chart = report.findViewById<BarChartView>(R.id.bar_chart)
            val bitmap = Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)
            chart.draw(Canvas(bitmap))
            // Samples every second pixel in each direction, a quarter of the pixels, which is
            // enough to catch each bar's fill.
            return (0 until bitmap.width step 2).flatMap { x -> (0 until bitmap.height step 2).map { y -> bitmap.getPixel(x, y) } }.toSet()
        }
        fun colour(id: Int) = ContextCompat.getColor(app, id)
        // index is the picker value; OK applies it and idling lets the dialog close and the screen
        // refresh.
        fun pickLevel(index: Int) {
            report.findViewById<Button>(R.id.report_level_change_button).performClick()
            ShadowLooper.idleMainLooper()
            val dialog = (report.supportFragmentManager.findFragmentByTag("DialogReportLevel") as DialogFragment).requireDialog()
            dialog.findViewById<NumberPicker>(R.id.report_level_picker).value = index
            dialog.findViewById<Button>(R.id.ok_button).performClick()
            ShadowLooper.idleMainLooper()
        }

        // All levels: total and today 60, recent (85+50+20+120)/5 = 55; bars green, yellow, red.
        assertEquals(listOf("60.0", "55.0", "60.0"), figures())
        // All three colours must appear somewhere among the sampled pixels.
        assertTrue(barColours().containsAll(listOf(R.color.greenColor, R.color.yellowColor, R.color.redColor).map { colour(it) }))
        pickLevel(4)
        // Picker value 4 leaves only the 90 result, so all three figures read 90.0 and the bars
        // are green.
        assertEquals(listOf("90.0", "90.0", "90.0"), figures())
        assertTrue(colour(R.color.greenColor) in barColours())
        pickLevel(5)
        // Picker value 5 leaves only the 30 result, so the bars are red and none are green.
        assertEquals(listOf("30.0", "30.0", "30.0"), figures())
        val red = barColours()
        assertTrue(colour(R.color.redColor) in red && colour(R.color.greenColor) !in red)

        // The switch shows the counts (stored) with plain bars.
        report.findViewById<SwitchCompat>(R.id.report_switch).performClick()
        // The switch's choice is kept in the setting as COUNT.
        assertEquals(ReportKey.COUNT, getSetting().reportSelected)
        // At picker value 5 there is one result in each period.
        assertEquals(listOf("1", "1", "1"), figures())
        pickLevel(0)
        // Back at value 0: 2 today and in total, and 5 recently (today's 2 plus the three earlier
        // days).
        assertEquals(listOf("2", "5", "2"), figures())
        // In count mode the bars take colorPrimary.
        assertTrue(colour(R.color.colorPrimary) in barColours())

        report.findViewById<SwitchCompat>(R.id.report_switch).performClick()
        // Called only to let the bars grow back before the screen is captured.
        barColours()
        val root = report.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; mkdirs creates target/report if it is
        // missing.
        File("target/report/screen.png").apply { parentFile!!.mkdirs() }.outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
