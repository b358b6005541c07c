/*
 * Checks the settings screen end to end: the preference rows and their dialogs, how stored changes
 * shape the next exercise, drill mode when unpaid and when paid, the achievement test reset, and
 * the store and restore dialogs backed by the application's billingClientWrapper. Before each test
 * the view model factory is forgotten and a freshly initialised setting is stored, and after each
 * test the factory is forgotten again. Private helpers scroll the preference list to a row,
 * collect the texts or drawable resource ids under a view, and look up a showing dialog fragment
 * by tag. Others open an exercise from the menu and list where its note images stand.
 */
package com.daldavel.android.sightsinging.setting

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.Level
import com.daldavel.android.sightsinging.Mode
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.SightSingingApplication
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.connectPdService
import com.daldavel.android.sightsinging.forgetViewModelFactory
import com.daldavel.android.sightsinging.getSetting
import com.daldavel.android.sightsinging.makeAppPaid
import com.daldavel.android.sightsinging.menu.MenuActivity
import com.daldavel.android.sightsinging.sightsing.SightSingingActivity
import com.daldavel.android.sightsinging.storeSetting
import com.daldavel.android.sightsinging.widget.preference.ResetAchievementTestsPreference
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication() as SightSingingApplication

    /**
     * Robolectric keeps static state between tests: start each from a first launch, with the
     * billing of this test's application, and leave no paid billing to the next test.
     */
    @After
    fun forgetBilling() = forgetViewModelFactory()

    @Before
    fun firstLaunch() {
        // Forgotten before initSetting, so the setting is built without the billing of an earlier
        // test.
        forgetViewModelFactory()
        SettingStore.get().initSetting(app)
        // Writes the fresh setting back, so activities built later load it instead of leftover
        // preferences.
        storeSetting(app)
    }

    private fun openSettings() = Robolectric.buildActivity(SettingsActivity::class.java).setup()

    /**
     * PreferenceFragmentCompat sits in the activity's content view.
     */
    private fun SettingsActivity.fragment() =
        supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat

    /** The row of a preference, scrolled into view as a user would. */
    private fun SettingsActivity.row(preference: Preference): View {
        val fragment = fragment()
        // The scroll is posted, so the looper is idled before the holder is looked up.
        fragment.scrollToPreference(preference)
        ShadowLooper.idleMainLooper()
        // The list adapter implements PreferencePositionCallback, which maps the preference to its
        // adapter position.
        val position = (fragment.listView.adapter as PreferenceGroup.PreferencePositionCallback)
            .getPreferenceAdapterPosition(preference)
        // !! fails when the row has not been laid out.
        return fragment.listView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * !! fails on an unknown key.
     */
    private fun SettingsActivity.row(key: String) = row(fragment().findPreference<Preference>(key)!!)

    /**
     * Walks depth-first and collects the text of each TextView, including Buttons and switches,
     * which extend TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Reads whichever dialog ShadowDialog recorded last, whether it came from a fragment or not.
     */
    private fun latestDialogTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Null when the fragment is missing, has no dialog, or its dialog is not showing.
     */
    private fun SettingsActivity.shownDialog(tag: String): Dialog? =
        (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.takeIf { it.isShowing }

    /** The exercise the menu opens next. */
    private fun openExercise(menu: MenuActivity): SightSingingActivity {
        menu.findViewById<View>(R.id.sightsinging_option).performClick()
        // Two seconds of looper time let the menu start the exercise intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val intent = shadowOf(menu).nextStartedActivity
        assertEquals(SightSingingActivity::class.java.name, intent.component!!.className)
        // Called before the exercise activity is built.
        connectPdService()
        // Three more seconds after setup let the score be laid out before note positions are read.
        return Robolectric.buildActivity(SightSingingActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) }
    }

    /** Where the score's note images stand. */
    private fun drawnNotes(exercise: SightSingingActivity): List<Pair<Float, Float>> {
        val content = exercise.findViewById<ViewGroup>(R.id.scroll_content_view)
        // Only ImageViews whose content description is the note image description count as notes.
        return (0 until content.childCount).map { content.getChildAt(it) }.filter {
            it is ImageView && it.contentDescription == exercise.getString(R.string.note_image_description)
        }.map { it.x to it.y }
    }

    private fun drawables(view: View): List<Int> = when (view) {
        is ImageView -> listOfNotNull(view.drawable?.let { shadowOf(it).createdFromResId })
        is ViewGroup -> (0 until view.childCount).flatMap { drawables(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun settingsFromTheMenuShowEveryPreferenceAndTheirChangesMakeTheNextExercise() {
        // The easy level takes the bar count of the settings (the introductory ones fix it).
        getSetting().level = Level.EASY
        storeSetting(app)
        // The controller is kept so that the menu can be paused, stopped and later restarted
        // around the settings screen.
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup()
        shadowOf(menu.get()).clickMenuItem(R.id.setting)
        // The setting menu item starts SettingsActivity, which is then built from that intent.
        val intent = shadowOf(menu.get()).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        menu.pause().stop()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
        val activity = settings.get()

        for (key in listOf(
            "store", "restoreManage", "prefCategoryMain", "mode", "clef", "keySignatures", "notes",
            "timeSignatures", "tempo", "barsCount", "maxLeap", "range", "keySignatureTextDisplay", "swipe",
            "prefCategorySyllable", "syllable", "fixedDoSeventhNoteSyllable", "tonicButtonMode",
            "indicatorDisplay", "instrument", "tuningStandard", "playbackSound", "heartbeatVolume",
            "effects", "metronome",
        )) {
            // The key doubles as the failure message, naming the row that was not shown.
            assertTrue(key, activity.row(key).isShown)
        }

        // The swipe row's FAQ button opens an alert with the swipe explanation.
        activity.row("swipe").findViewById<View>(R.id.faq_button).performClick()
        assertTrue(latestDialogTexts().contains(app.getString(R.string.about_swipe_alert_content)))
        ShadowDialog.getLatestDialog().dismiss()

        // Flipping the bars count switch makes the count EIGHT, as checked below.
        activity.row("barsCount").findViewById<View>(R.id.two_options_switch).performClick()
        activity.row("timeSignatures").findViewById<View>(R.id.time_3_4).performClick()
        // Together the two clicks leave 3/4 as the only time signature.
        activity.row("timeSignatures").findViewById<View>(R.id.time_4_4).performClick()
        settings.pause().stop().destroy()
        // Destroying the settings screen and restarting the menu mirrors a return from settings
        // before the checks.
        menu.restart().start().resume()

        assertEquals(BarsCount.EIGHT, getSetting().barsCount)
        assertEquals(listOf(TimeSignature.TIME_SIGNATURE_3_4), getSetting().timeSignatures)

        // Eight bars of 3/4 in halves and quarters take 16 notes or more; the stave shows 3/4.
        val exercise = openExercise(menu.get())
        assertTrue(drawnNotes(exercise).size >= 16)
        // The 3/4 time signature drawable appears in the exercise's view tree.
        assertTrue(drawables(exercise.window.decorView).contains(R.drawable.time_3_4))
    }

    @Test
    fun drillModeUnpaidShowsTheSettingRequiredAlert() {
        // No makeAppPaid here, so this is the unpaid path.
        val activity = openSettings().get()
        activity.row("mode").performClick()
        ShadowLooper.idleMainLooper()
        val drill = activity.shownDialog("ModePreference")!!
        val drillSwitch = drill.findViewById<SwitchCompat>(R.id.two_options_switch)

        drillSwitch.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(latestDialogTexts().toString(), latestDialogTexts().contains(app.getString(R.string.setting_required_alert_content)))
        // The refused change leaves the switch off, the note buttons disabled and the stored mode
        // STANDARD.
        assertFalse(drillSwitch.isChecked)
        assertFalse(drill.findViewById<View>(R.id.e_button).isEnabled)
        assertEquals(Mode.STANDARD.value, PreferenceManager.getDefaultSharedPreferences(app).getString("mode", null))
    }

    @Test
    fun drillModePaidOpensTheDrillDialogAndItsNotesReachTheScore() {
        // Paid before the settings screen is opened.
        makeAppPaid()
        val settings = openSettings()
        settings.get().row("mode").performClick()
        ShadowLooper.idleMainLooper()
        val drill = settings.get().shownDialog("ModePreference")!!

        drill.findViewById<View>(R.id.two_options_switch).performClick()
        // E is clicked twice, and the stored letter set is expected to hold only G afterwards.
        for (button in listOf(R.id.e_button, R.id.g_button, R.id.c_button, R.id.d_button, R.id.e_button)) {
            drill.findViewById<View>(button).performClick()
        }
        assertEquals(setOf("G"), PreferenceManager.getDefaultSharedPreferences(app).getStringSet("letterNotation", null))
        drill.dismiss()
        settings.pause().stop().destroy()

        // The drill of the one note G: every note of the exercise on one line.
        val heights = drawnNotes(openExercise(Robolectric.buildActivity(MenuActivity::class.java).setup().get())).map { it.second }
        assertTrue(heights.isNotEmpty())
        // A single distinct y means every drawn note stands on the same stave position.
        assertEquals(1, heights.toSet().size)
    }

    @Test
    fun resetClearsTheAchievementTestsAfterConfirming() {
        // Records a score of 90 at index [1][1] of the STANDARD course, then stores it.
        getSetting().levelManager.progressData[Course.STANDARD]!![1]!![1] = 90
        storeSetting(app)
        val activity = openSettings().get()
        var reset: Preference? = null
        // Searches nested groups recursively, because the reset preference may sit inside a
        // category.
        fun find(group: PreferenceGroup) {
            for (i in 0 until group.preferenceCount) group.getPreference(i).let {
                if (it is ResetAchievementTestsPreference) reset = it else if (it is PreferenceGroup) find(it)
            }
        }
        find(activity.fragment().preferenceScreen)

        activity.row(reset!!).findViewById<View>(R.id.reset_achievement_tests_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        ShadowLooper.idleMainLooper()
        // Reloads the stored setting to see what the reset wrote.
        SettingStore.get().initSetting(app)
        assertEquals(90, getSetting().levelManager.getRecordedScoreWithCourse(Course.STANDARD, 1, 1))

        // A setting changed in the same visit survives the reset.
        activity.fragment().findPreference<ListPreference>("clef")!!.value = Clef.ALTO.value
        activity.row(reset!!).findViewById<View>(R.id.reset_achievement_tests_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(latestDialogTexts().contains(app.getString(R.string.reset_achievement_tests_successful_alert_content)))
        SettingStore.get().initSetting(app)
        // After the reset the score reads -20 instead of 90.
        assertEquals(-20, getSetting().levelManager.getRecordedScoreWithCourse(Course.STANDARD, 1, 1))
        assertEquals(Clef.ALTO, getSetting().clef)
    }

    @Test
    fun theStoreShowsItsPlansAndAPurchaseEndsUnbought() {
        val activity = openSettings().get()
        // The stand-in's catalogue is empty: answer the wrapper's queries as Play would.
        val ok = BillingResult(BillingClient.BillingResponseCode.OK)
        // Builds a subscription offer with the given plan id, a token derived from it and one
        // pricing phase at the given price.
        fun offer(plan: String, price: String) = ProductDetails.SubscriptionOfferDetails(
            plan, "token-$plan", ProductDetails.PricingPhases(listOf(ProductDetails.PricingPhase(price))))
        // A subscription product with monthly and yearly offers.
        app.billingClientWrapper.onProductDetailsResponse(ok, mutableListOf(ProductDetails(
            "prem", BillingClient.ProductType.SUBS, listOf(offer("p1m", "$2.00"), offer("p1y", "$20.00")))))
        // A one-time product with its own price.
        app.billingClientWrapper.onProductDetailsResponse(ok, mutableListOf(ProductDetails(
            "setting_functionality", BillingClient.ProductType.INAPP,
            oneTimePurchaseOfferDetails = ProductDetails.OneTimePurchaseOfferDetails("$30.00"))))

        activity.row("store").performClick()
        ShadowLooper.idleMainLooper()
        val store = activity.shownDialog("StoreUI")!!
        // The store dialog shows the monthly and yearly prices in store_ui_note.
        assertTrue(texts(store.window!!.decorView).toString(),
            texts(store.window!!.decorView).contains(app.getString(R.string.store_ui_note, "$2.00", "$20.00")))

        store.findViewById<View>(R.id.view_all_plans).performClick()
        ShadowLooper.idleMainLooper()
        val allPlans = activity.shownDialog("StoreUIAllPlans")!!
        val planTexts = texts(allPlans.window!!.decorView)
        // The all-plans dialog lists the three prices, one string each.
        for (price in listOf(
            app.getString(R.string.one_month_price, "$2.00"), app.getString(R.string.twelve_months_price, "$20.00"),
            app.getString(R.string.onetime_payment_price, "$30.00"),
        )) assertTrue(planTexts.toString(), planTexts.contains(price))

        // Choosing twelve months closes both dialogs.
        allPlans.findViewById<View>(R.id.twelve_months_button).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(activity.shownDialog("StoreUIAllPlans"))
        assertNull(activity.shownDialog("StoreUI"))
        // No purchase completes here, so settings stay disabled and the store row stays visible.
        assertFalse(activity.isSettingEnabled())
        assertTrue(activity.fragment().findPreference<Preference>("store")!!.isVisible)
    }

    @Test
    fun restoreQueriesThePurchasesAndManageOpensTheSubscriptions() {
        val activity = openSettings().get()
        activity.row("restoreManage").performClick()
        ShadowLooper.idleMainLooper()
        val dialog = activity.shownDialog("RestoreManage")!!

        // Manage opens the subscriptions page through ACTION_VIEW.
        dialog.findViewById<View>(R.id.manage_button).performClick()
        val manage = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, manage.action)
        assertEquals("https://play.google.com/store/account/subscriptions", manage.data.toString())

        dialog.findViewById<View>(R.id.restore_button).performClick()
        // 1200 ms lets the restore query finish and the dialog close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        assertNull(activity.shownDialog("RestoreManage"))
        // Restoring finds no purchase, so settings stay disabled.
        assertFalse(activity.isSettingEnabled())
    }
}
