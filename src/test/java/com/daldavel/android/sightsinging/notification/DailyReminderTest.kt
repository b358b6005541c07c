/*
 * Checks that opening Today's training as a paid user with notification permission enqueues dated
 * reminder work, and that running one of those works posts a notification that opens the menu.
 * Before each test, a synchronous test WorkManager is installed, so work runs on the calling
 * thread and its state can be read right away. Each day's reminder is unique work named by
 * getNotificationName for that date. The test expects exactly one enqueued work for each of the
 * next three days and none for the fourth. It then releases tomorrow's delay and inspects the
 * posted notification.
 */
package com.daldavel.android.sightsinging.notification

import android.Manifest
import android.app.NotificationManager
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.diagnostic.startFresh
import com.daldavel.android.sightsinging.forgetViewModelFactory
import com.daldavel.android.sightsinging.makeAppPaid
import com.daldavel.android.sightsinging.menu.MenuActivity
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.storeSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class DailyReminderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startFresh()
        // A test WorkManager runs the work at once and lets the test meet its delay.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    // A paid application must not reach later tests.
    @After
    fun tearDown() = forgetViewModelFactory()

    @Test
    fun todaysTrainingSchedulesRemindersThatPostTheNotification() {
        // Granted before the menu exists, so the scheduling started by Today's training may post
        // notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        setting.diagnosticReport = DiagnosticReport.EASY
        setting.initializeTrainingDataBasedOnDiagnosticReport(app)
        // Stored before the menu is built, so the menu sees the Easy training data.
        storeSetting(app)
        makeAppPaid()
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.todays_training_option).performClick()
        ShadowLooper.idleMainLooper()

        // One reminder a day at 20:00 for the next three days (today's only before 20:00).
        val workManager = WorkManager.getInstance(app)
        // Returns the WorkInfos under that date's unique name; get() waits on the returned future.
        fun works(days: Long) = workManager.getWorkInfosForUniqueWork(
            getNotificationName(LocalDate.now().plusDays(days))).get()
        // Today is not checked, since whether it has a reminder depends on the current hour.
        for (days in 1L..3L) assertEquals(WorkInfo.State.ENQUEUED, works(days).single().state)
        assertTrue(works(4).isEmpty())

        val tomorrow = works(1).single()
        // With the delay met, the synchronous executor runs the work before the next line.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(tomorrow.id)
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(tomorrow.id).get()!!.state)
        // single requires that exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Month and day carry no leading zeros, and the year has four digits.
        val date = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("M/d/yyyy"))
        assertEquals(app.getString(R.string.todays_training_notification_title, date),
            notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        // The notification's content intent opens MenuActivity.
        assertEquals(MenuActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }
}
