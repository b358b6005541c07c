/*
 * Schedules daily training reminders at 20:00 through WorkManager, one uniquely named work request
 * per day. updateNotifications checks today and the next three days and enqueues work only for
 * days with no existing work under that name. scheduleNotification passes the formatted date to
 * OneTimeScheduleWorker as input data. The same name builder lets removeScheduledNotification
 * cancel a given day's reminder.
 */
package com.daldavel.android.sightsinging.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.setting.Setting
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit

private const val TAG = "NotificationLib"

const val NOTIFICATION_KEY_DATE_STRING = "NotificationKeyDateString"
const val NOTIFICATION_TAG = "NotificationTag"
const val NOTIFICATION_CHANNEL_ID = "SightSinging-ChannelId"

/**
 * This channel id must match the one OneTimeScheduleWorker posts to.
 */
fun createNotificationChannel(context: Context) {
    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val name = context.resources.getString(R.string.app_title)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
        channel.description = ""
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}

fun getNotificationName(date: LocalDate): String {
    // The name is "TodaysTraining-" followed by the date as month/day/year without leading zeros.
    // Scheduling, checking and cancelling all build names this way, which is how they match up.
    return "TodaysTraining-${date.format(getDateFormatter())}"
}

fun updateNotifications(setting: Setting, context: Context) {
    // The range 0..3 covers four days: today and the next three.
    for (i in 0..3) {
        val day = LocalDate.now().plusDays(i.toLong())
        Log.d(TAG, "A notification check for ${getNotificationName(day)}")
        val workInfo = WorkManager.getInstance(context)
            .getWorkInfosForUniqueWork(getNotificationName(day))
        // get() blocks until WorkManager answers. Work is added only when nothing is recorded
        // under that day's name.
        if (workInfo.get().isEmpty()) {
            val date = LocalTime.of(20, 0, 0).atDate(day)
            // Example: at 21:00, today's 20:00 is already past and is skipped, while tomorrow's is
            // scheduled. Before 20:00, today is skipped only when today's training is already
            // completed.
            if (date.isAfter(LocalDateTime.now()) &&
                (!date.toLocalDate().isEqual(LocalDate.now()) || !setting.trainingData.isTodayCompleted)) {
                scheduleNotification(date, context)
            }
        }
    }
}

fun scheduleNotification(notifyDate: LocalDateTime, context: Context) {
    val notificationData = Data.Builder().putString(NOTIFICATION_KEY_DATE_STRING,
        notifyDate.format(getDateFormatter())
    ).build()

    // The delay is the whole number of seconds from now until the reminder time.
    val time = LocalDateTime.now().until(notifyDate, ChronoUnit.SECONDS)

    val notificationWork = OneTimeWorkRequest.Builder(OneTimeScheduleWorker::class.java)
        .setInitialDelay(time, TimeUnit.SECONDS)
        .addTag(NOTIFICATION_TAG)
        .setInputData(notificationData)
        .build()
    // With REPLACE, scheduling the same day again swaps out any work already under that name.
    WorkManager.getInstance(context)
        .enqueueUniqueWork(
            getNotificationName(notifyDate.toLocalDate()),
            ExistingWorkPolicy.REPLACE,
            notificationWork)
    Log.d(TAG, "A notification is scheduled for ${getNotificationName(notifyDate.toLocalDate())}")
}

/**
 * Cancels the work for the given day, using the same name that scheduleNotification used.
 */
fun removeScheduledNotification(date: LocalDate, context: Context) {
    WorkManager.getInstance(context).cancelUniqueWork(getNotificationName(date))
}

private fun getDateFormatter(): DateTimeFormatter {
    return DateTimeFormatter.ofPattern("M/d/yyyy")
}
