/*
 * Checks the popups the menu can show when it starts: the fourteen-page introduction on a first
 * launch, and, once the introduction has been seen, the assistant's consecutive-login message.
 * startMenu builds a menu, lets 200 ms of main-looper time pass for the menu's delayed post, and
 * returns the menu with the tagged dialog fragment, or null when that popup did not appear. Tests
 * change the setting through getSetting and write it with storeSetting before each start. They
 * read results back from the default SharedPreferences or from getSetting after a later start.
 */
package com.daldavel.android.sightsinging.popups

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.getSetting
import com.daldavel.android.sightsinging.storeSetting
import com.daldavel.android.sightsinging.menu.MenuActivity
import com.daldavel.android.sightsinging.setting.SettingStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LoginPopupsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshSettingAndWallClock() {
        SettingStore.get().initSetting(app) // this test's (empty) preferences, not an earlier test's setting
        // Robolectric's android clock (DateUtils.isToday) starts in 1970; java.util.Date, which the
        // app stores as the login date, reads the wall clock: bring the two together.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    /** Starts the menu and lets its delayed intro/assistant post run; returns that dialog's fragment. */
    private fun startMenu(tag: String): Pair<MenuActivity, DialogFragment?> {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        // Without this wait the delayed post has not yet run and the lookup finds no dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return menu to menu.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    }

    @Test
    fun firstStartShowsTheIntroductionUntilOkStoresIt() {
        // second!! fails if the introduction did not appear.
        val intro = startMenu("DialogIntro").second!!.requireDialog()
        val pager = intro.findViewById<ViewPager>(R.id.view_pager)
        val ok = intro.findViewById<Button>(R.id.ok_button)
        // The pager's page count and the indicator count must both be 14.
        assertEquals(14, pager.adapter!!.count)
        assertEquals(14, intro.findViewById<LinearLayout>(R.id.indicator_container).childCount)
        // The first page shows description 0 in the initial description view and description 1 in
        // the content description view.
        assertEquals(app.getString(R.string.intro_content_description_0),
            intro.findViewById<TextView>(R.id.content_initial_description_view).text.toString())
        assertEquals(app.getString(R.string.intro_content_description_1),
            intro.findViewById<TextView>(R.id.content_description_view).text.toString())
        assertNotNull(intro.findViewById<ImageView>(R.id.content_image_view).drawable)
        // OK stays hidden until the last page.
        assertEquals(View.INVISIBLE, ok.visibility)

        // Index 13 is the last page; false jumps there without a smooth scroll.
        pager.setCurrentItem(13, false)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, ok.visibility)
        assertEquals(app.getString(R.string.intro_content_description_13),
            intro.findViewById<TextView>(R.id.content_initial_description_view).text.toString())
        ok.performClick()
        // OK writes isIntroAlreadyDisplayed to the default preferences.
        assertEquals(true, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isIntroAlreadyDisplayed", false))

        // The next start shows no introduction (and, logged in today already, no assistant either).
        val (next, again) = startMenu("DialogIntro")
        assertNull(again)
        assertNull(next.supportFragmentManager.findFragmentByTag("DialogAssistant"))
    }

    @Test
    fun loginsOnConsecutiveDaysRaiseTheStreakAndTheMessage() {
        // Subtracts whole calendar days in the default time zone and returns the result as a Date.
        fun daysAgo(days: Int) = Calendar.getInstance().apply { add(Calendar.DATE, -days) }.time
        getSetting().isIntroAlreadyDisplayed = true
        // A login yesterday with a count of 2 should lead to 3 on this start.
        getSetting().lastLoginDate = daysAgo(1)
        getSetting().consecutiveLoginDaysCount = 2
        storeSetting(app) // the menu reloads the stored setting

        val (menu, assistant) = startMenu("DialogAssistant")
        assertEquals(
            "3 days in a row! You are building a habit.",
            assistant!!.requireDialog().findViewById<TextView>(R.id.message_view).text.toString()
        )
        // The raised count is written back to preferences.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("consecutiveLoginDaysCount", 0))

        // The streak toolbar item opens DialogStreak.
        shadowOf(menu).clickMenuItem(R.id.streak)
        ShadowLooper.idleMainLooper()
        val streak = menu.supportFragmentManager.findFragmentByTag("DialogStreak") as DialogFragment
        // streak_title is formatted with the current count.
        assertEquals(app.getString(R.string.streak_title, 3),
            streak.requireDialog().findViewById<TextView>(R.id.title_view).text.toString())

        // A gap of more than a day starts the streak again.
        getSetting().lastLoginDate = daysAgo(3)
        storeSetting(app)
        // The assistant still appears after a three-day gap.
        assertNotNull(startMenu("DialogAssistant").second)
        // getSetting holds what the menu stored on this start: the count begins again at 1.
        assertEquals(1, getSetting().consecutiveLoginDaysCount)
    }
}
