package com.daldavel.android.sightsinging

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daldavel.android.sightsinging.billing.v5.BillingViewModel

/**
 * Base of the screens whose features need the setting functionality (bought once, or by
 * subscription). isSettingEnabledUpdated runs whenever the entitlement changes.
 */
open class EntitlementObserveActivity : AppCompatActivity() {

    private var settingEnabled = false

    fun isSettingEnabled() = settingEnabled

    open fun isSettingEnabledUpdated() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewModelProvider(this)[BillingViewModel::class.java].isSettingEnabledLiveData.observe(this) { enabled ->
            if (enabled != settingEnabled) {
                settingEnabled = enabled
                isSettingEnabledUpdated()
            }
        }
    }
}
