/*
 * Drives the app-info screen from the menu. Clicking the menu option records an intent, which is
 * used to build AppInfoActivity, and the version label is checked. Each button must then start an
 * ACTION_VIEW intent carrying its expected address. The guide menu item must show the introduction
 * dialog with its OK button visible.
 */
package com.daldavel.android.sightsinging.appInfo

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.menu.MenuActivity
import com.daldavel.android.sightsinging.popups.introduction.IntroFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppInfoActivityTest {

    @Test
    fun buttonsOpenTheirAddressesAndTheGuideOpensTheIntroduction() {
        val app = RuntimeEnvironment.getApplication()
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.app_info_option).performClick()
        // Robolectric records started activities instead of opening them; nextStartedActivity
        // takes that intent, so the screen gets exactly what the menu sent.
        val info = Robolectric.buildActivity(AppInfoActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.app_version, "2023.56"), info.findViewById<TextView>(R.id.app_version_label).text.toString())

        for ((button, url) in listOf(
            R.id.request_button to app.getString(R.string.request_url),
            R.id.rate_button to "http://play.google.com/store/apps/details?id=com.daldavel.android.sightsinging.neon",
            R.id.privacy_policy_button to app.getString(R.string.privacy_policy_url),
            R.id.terms_and_conditions_button to app.getString(R.string.terms_and_conditions_url),
        )) {
            info.findViewById<Button>(button).performClick()
            // Taking the intent right after each click keeps each recorded intent paired with the
            // button that started it.
            val intent = shadowOf(info).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }

        // The guide shows the introduction with OK at once (not only on the last page).
        shadowOf(info).clickMenuItem(R.id.guide)
        // Lets the dialog fragment's transaction commit before it is looked up by tag.
        ShadowLooper.idleMainLooper()
        val intro = info.supportFragmentManager.findFragmentByTag("DialogIntro") as IntroFragment
        assertEquals(View.VISIBLE, intro.requireDialog().findViewById<Button>(R.id.ok_button).visibility)
    }
}
