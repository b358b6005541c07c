package com.daldavel.android.sightsinging.setting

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
