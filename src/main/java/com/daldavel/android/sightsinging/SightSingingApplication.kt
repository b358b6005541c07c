package com.daldavel.android.sightsinging

import android.app.Application
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.notification.createNotificationChannel
import com.daldavel.android.sightsinging.setting.SettingStore

class SightSingingApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity is created, so these singletons exist
        // before the first screen starts.
        SightSingingRepository.initialize(this)
        SettingStore.initialize(this)
        createNotificationChannel(applicationContext)
    }

}
