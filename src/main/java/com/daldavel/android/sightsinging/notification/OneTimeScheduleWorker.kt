/*
 * Posts the daily training reminder when WorkManager runs the work scheduled by
 * scheduleNotification. It reads the formatted date from its input data and puts it into the
 * notification title. Tapping the notification opens MenuActivity with its parent stack. The
 * notification is posted only when POST_NOTIFICATIONS is granted.
 */
package com.daldavel.android.sightsinging.notification

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.menu.MenuActivity
import kotlin.random.Random

class OneTimeScheduleWorker(
    val context: Context,
    workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val activityIntent = Intent(applicationContext, MenuActivity::class.java)
        val pendingIntent: PendingIntent?

        val pendingIntentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        pendingIntent = TaskStackBuilder.create(applicationContext).run {
            addNextIntentWithParentStack(activityIntent)
            getPendingIntent(0, pendingIntentFlag)
        }

        // Without the date string the work fails and no notification is posted.
        val dateString = inputData.getString(NOTIFICATION_KEY_DATE_STRING)
            ?: return Result.failure()

        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.note_eighth)
            .setContentTitle(context.resources.getString(
                R.string.todays_training_notification_title, dateString))
            .setContentText(context.resources.getString(R.string.todays_training_notification_body))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

            // Set the intent that will fire when the user taps the notification
            .setContentIntent(pendingIntent)

        // When permission is missing nothing is posted, yet the work still returns success below.
        with(NotificationManagerCompat.from(context)) {
            // Each notification gets a random id
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED) {
                // Because each id is random, reminders from different days do not replace one
                // another.
                notify(Random.nextInt(), builder.build())
            }
        }

        return Result.success()
    }
}
