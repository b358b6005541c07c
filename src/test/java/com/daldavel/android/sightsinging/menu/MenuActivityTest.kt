/*
 * Checks that the package's launch intent names MenuActivity and that the menu built from that
 * intent shows each of six option groups. Each group must be visible, must have a click listener
 * and must hold a direct TextView child with the option's label.
 */
package com.daldavel.android.sightsinging.menu

import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.SightSingingApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {

    @Test
    fun launcherOpensTheMenuWithItsOptions() {
        val app = RuntimeEnvironment.getApplication() as SightSingingApplication
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // component!! fails if the launch intent has no explicit component.
        assertEquals(MenuActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MenuActivity::class.java, launch).setup().get()

        // Pairs each option's view id with the string resource of its label.
        for ((option, label) in listOf(
            R.id.sightsinging_option to R.string.menu_option_sightsinging,
            R.id.diagnostic_option to R.string.menu_option_diagnostic,
            R.id.todays_training_option to R.string.menu_option_todays_training,
            R.id.steps_option to R.string.menu_option_steps,
            R.id.featured_option to R.string.menu_option_featured,
            R.id.app_info_option to R.string.menu_option_app_info,
        )) {
            val view = activity.findViewById<android.view.ViewGroup>(option)
            // isShown is false if the view or any ancestor is hidden.
            assertTrue(view.isShown && view.hasOnClickListeners())
            // Only direct TextView children are read; nested labels would not be found.
            val texts = (0 until view.childCount).mapNotNull { (view.getChildAt(it) as? TextView)?.text?.toString() }
            // On failure the message lists the texts that were found.
            assertTrue(texts.toString(), texts.contains(app.getString(label)))
        }
    }
}
