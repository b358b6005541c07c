/*
 * Shows an app-information screen with a custom toolbar title, a version label and four buttons,
 * each of which opens an external URL through openUrl. The toolbar menu adds a guide entry that
 * shows the introduction dialog. onCreate wires all views once, while onResume reapplies the
 * toolbar color each time the screen becomes visible. Up navigation simply finishes the activity.
 */
package com.daldavel.android.sightsinging.appInfo

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.daldavel.android.sightsinging.BaseActivity
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.ActivityAppInfoBinding
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.getPlayStoreUrl
import com.daldavel.android.sightsinging.getToolbarColor
import com.daldavel.android.sightsinging.getToolbarTextSize
import com.daldavel.android.sightsinging.openUrl
import com.daldavel.android.sightsinging.popups.introduction.IntroFragment

class AppInfoActivity : BaseActivity() {

    /**
     * Assigned in onCreate and read in onResume, so this lateinit field relies on the Android
     * lifecycle always running onCreate first.
     */
    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAppInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        toolbar = binding.toolbar
        val toolbarTitle = binding.toolbarTitle

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is copied into a separate TextView so its size can be set. The built-in title
        // is then hidden, so only this custom-sized label shows.
        toolbarTitle.text = toolbar.title
        toolbarTitle.textSize = getToolbarTextSize(applicationContext)

        // タイトル非表示
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val appTitleLabel = binding.appTitleLabel
        val appVersionLabel = binding.appVersionLabel

        // The version text is a fixed literal formatted into the app_version string resource, not
        // read from package metadata. It has to be changed by hand whenever the version changes.
        val appVersion = String.format(getString(R.string.app_version),
            "2023.56")

        appVersionLabel.text = appVersion

        val requestButton = binding.requestButton
        requestButton.setOnClickListener {requestButtonClicked()}

        val rateButton = binding.rateButton
        rateButton.setOnClickListener {rateButtonClicked() }

        val privacyPolicyButton = binding.privacyPolicyButton
        privacyPolicyButton.setOnClickListener { privacyPolicyButtonClicked() }

        val termsAndConditionsButton = binding.termsAndConditionsButton
        termsAndConditionsButton.setOnClickListener { termsAndConditionsButtonClicked() }

        // Only the version label size depends on the language: 13 for "ja" and 14 otherwise. The
        // title stays at 15 in both cases.
        when(getLanguage(applicationContext)){
            "ja" -> {
                appTitleLabel.textSize = 15f
                appVersionLabel.textSize = 13f
            }
            else -> {
                appTitleLabel.textSize = 15f
                appVersionLabel.textSize = 14f
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Set here rather than in onCreate so the toolbar picks up whatever getToolbarColor
        // returns each time the screen comes back to the foreground.
        toolbar.setBackgroundColor(getToolbarColor(applicationContext))
    }

    override fun onSupportNavigateUp(): Boolean {

        // Returning true marks up navigation as handled. Finishing the activity goes back to the
        // previous screen on the back stack.
        finish()

        return true
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_appinfo, menu)

        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.guide -> {
                val dialog = IntroFragment.newInstance(false)
                // The dialog is shown under the DIALOG_INTRO tag, and returning true stops any
                // further handling of this item.
                dialog.show(supportFragmentManager, DIALOG_INTRO)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    private fun requestButtonClicked() {
        val url = getString(R.string.request_url)
        openUrl(url, this)
    }


    private fun rateButtonClicked() {
        // The store URL is built from the language of this activity's context. The other buttons
        // instead read fixed URLs from string resources.
        val url = getPlayStoreUrl(getLanguage(this))
        openUrl(url, this)
    }

    private fun privacyPolicyButtonClicked() {
        val url = getString(R.string.privacy_policy_url)
        openUrl(url, this)
    }

    private fun termsAndConditionsButtonClicked() {
        val url = getString(R.string.terms_and_conditions_url)
        openUrl(url, this)
    }

}


/**
 * File-private tag that identifies the introduction dialog in the fragment manager.
 */
private const val DIALOG_INTRO = "DialogIntro"
