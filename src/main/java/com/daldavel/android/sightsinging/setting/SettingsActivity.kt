package com.daldavel.android.sightsinging.setting

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.billing.RestoreManageFragment
import com.daldavel.android.sightsinging.billing.StoreUIFragment
import com.daldavel.android.sightsinging.widget.preference.DrillModeDialog
import com.daldavel.android.sightsinging.widget.preference.ModePreference
import com.daldavel.android.sightsinging.widget.preference.imageList.ImageListDialog
import com.daldavel.android.sightsinging.widget.preference.imageList.ImageListPreference

/**
 * A [DialogFragment] tag used for a store UI dialog.
 */
private const val DIALOG_STORE_UI = "StoreUI"

/**
 * A [DialogFragment] tag used for a restore or manage dialog.
 */
private const val DIALOG_RESTORE_MANAGE = "RestoreManage"

/**
 * An argument key used to pass in whether the setting is currently enabled.
 */
private const val ARG_CURRENT_IS_SETTING_ENABLED = "currentIsSettingEnabled"

/**
 * A tag used for a ModePreference.
 */
private const val MODE_PREFERENCE_TAG = "ModePreference"

/**
 * A tag used for an ImageListPreference.
 */
private const val IMAGE_LIST_PREFERENCE_TAG = "ImageListPreference"

/**
 * Keys of the preferences.xml rows that open the store and the restore/manage dialog.
 */
private const val PREF_KEY_STORE = "store"
private const val PREF_KEY_RESTORE_MANAGE = "restoreManage"

/**
 * The settings screen: the preferences of res/xml/preferences.xml, written to the default
 * SharedPreferences. Callers reload them with SettingStore.initSetting in their onResume. Its first
 * rows open the store (while the setting functionality is not owned) and restore/manage.
 */
class SettingsActivity : EntitlementObserveActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.settings_title)
        if (savedInstanceState == null) {
            showSettings()
        }
    }

    // The drill mode dialog takes the entitlement from the fragment's arguments, so the fragment
    // is rebuilt when it changes.
    override fun isSettingEnabledUpdated() {
        showSettings()
    }

    private fun showSettings() {
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, SettingsFragment.newInstance(isSettingEnabled()))
            .commit()
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)
            findPreference<Preference>(PREF_KEY_STORE)?.isVisible =
                !requireArguments().getBoolean(ARG_CURRENT_IS_SETTING_ENABLED)
        }

        /**
         * The store dialogs go to the activity's fragment manager: they share its BillingViewModel,
         * and the all-plans page dismisses the store through a fragment result there.
         */
        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            val (dialog: DialogFragment, tag) = when (preference.key) {
                PREF_KEY_STORE -> StoreUIFragment() to DIALOG_STORE_UI
                PREF_KEY_RESTORE_MANAGE -> RestoreManageFragment() to DIALOG_RESTORE_MANAGE
                else -> return super.onPreferenceTreeClick(preference)
            }
            if (parentFragmentManager.findFragmentByTag(tag) == null) {
                dialog.show(parentFragmentManager, tag)
            }
            return true
        }

        /**
         * ModePreference and ImageListPreference open their own dialogs; the others keep the
         * default ones.
         */
        override fun onDisplayPreferenceDialog(preference: Preference) {
            val (dialog: DialogFragment, tag) = when (preference) {
                is ModePreference -> DrillModeDialog.newInstance(
                    preference.key, requireArguments().getBoolean(ARG_CURRENT_IS_SETTING_ENABLED)
                ) to MODE_PREFERENCE_TAG
                is ImageListPreference -> ImageListDialog.newInstance(preference.key) to IMAGE_LIST_PREFERENCE_TAG
                else -> return super.onDisplayPreferenceDialog(preference)
            }
            if (parentFragmentManager.findFragmentByTag(tag) != null) {
                return
            }
            // The preference dialogs find their preference through the target fragment.
            @Suppress("DEPRECATION")
            dialog.setTargetFragment(this, 0)
            dialog.show(parentFragmentManager, tag)
        }

        companion object {
            fun newInstance(isSettingEnabled: Boolean) = SettingsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_CURRENT_IS_SETTING_ENABLED, isSettingEnabled)
                }
            }
        }
    }
}
