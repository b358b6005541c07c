package com.daldavel.android.sightsinging

import android.app.Application
import androidx.work.Configuration
import com.daldavel.android.sightsinging.billing.v5.BillingClientWrapper
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.notification.createNotificationChannel
import com.daldavel.android.sightsinging.setting.SettingStore

class SightSingingApplication : Application(), Configuration.Provider {

    /**
     * One billing connection for the whole app; every screen observes its purchases.
     */
    val billingClientWrapper by lazy { BillingClientWrapper(this).apply { startBillingConnection() } }

    /**
     * WorkManager initialises on first use with this configuration (the daily reminder).
     */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity is created, so these singletons exist
        // before the first screen starts.
        SightSingingRepository.initialize(this)
        SettingStore.initialize(this)
        createNotificationChannel(applicationContext)
    }

}
