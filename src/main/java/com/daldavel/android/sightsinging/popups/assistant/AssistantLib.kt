package com.daldavel.android.sightsinging.popups.assistant

import android.content.Context
import android.text.format.DateUtils
import com.daldavel.android.sightsinging.R
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ThreadLocalRandom

/**
 * Keys of each time-slot map in selectMessageFromTimeBasedList.
 */
private const val MAP_KEY_FROM = "from"
private const val MAP_KEY_TO = "to"
private const val MAP_KEY_PREFIX = "prefix"
private const val MAP_KEY_MESSAGES = "messages"

// A function to determine the message to be shown by the Assistant upon a student's login (if any)
fun loginAndGetMessage(lastLoginDate: Date?, consecutiveLoginDaysCount: Int, context: Context): AssistantMessageResult? {
    // No message for students who already logged-in earlier today.
    if (lastLoginDate != null && DateUtils.isToday(lastLoginDate.time)) {
        // null means no message and no new login result for this call.
        return null
    }

    var message: String? = null
    // The streak resets to 1 for a first login or any gap longer than a day. Only a login
    // yesterday extends it.
    var consecutiveDays = 1

    if (lastLoginDate != null) {
        if (lastLoginDate.isYesterday()) {
            // In case the user logged-in yesterday - count the consecutive days (giving credit for logging in today)
            consecutiveDays = consecutiveLoginDaysCount + 1
            val firstPart = context.resources.getString(R.string.assistant_message_consecutive_days_first_part, consecutiveDays)

            // Milestones are 2, 3, 5, 7 and multiples of 10 (10, 20, 30...). Other counts, such as
            // 4 or 6, fall through to a list message.
            if (consecutiveDays == 2) {
                message = firstPart + context.resources.getString(R.string.assistant_message_consecutive_days_second_part_a)
            } else if (consecutiveDays == 3) {
                message = firstPart + context.resources.getString(R.string.assistant_message_consecutive_days_second_part_b)
            } else if (consecutiveDays == 5) {
                message = firstPart + context.resources.getString(R.string.assistant_message_consecutive_days_second_part_c)
            } else if (consecutiveDays == 7 || (consecutiveDays % 10 == 0 && consecutiveDays != 0)) {
                message = firstPart + context.resources.getString(R.string.assistant_message_consecutive_days_second_part_d)
            }
        } else {
            // Greet students who haven't logged-in for long (at least 21 days)
            val days = numberOfDaysBetween(Date(), lastLoginDate)
            // days counts whole 24-hour periods, truncated. A last login 20.9 days ago gives 20
            // and no welcome back. Gaps of 2 to 20 days get no special message.
            if (days >= 21) {
                message = context.resources.getString(R.string.assistant_message_welcome_back)
            }
        }
    } else {
        // In case the user never used the app before - welcome them
        message = context.resources.getString(R.string.assistant_message_first_time)
    }

    // selectMessageFromLists never returns null, so message is set from here on.
    if (message == null) {
        // In case no message was selected already -
        // Select a message from either a time-based list or a not-time-based list.
        message = selectMessageFromLists(context)
    }

    return AssistantMessageResult(
        message = message,
        lastLoginDate = Date(),
        consecutiveLoginDaysCount = consecutiveDays
    )
}

// A function to select and return a message from both a not-time-based (about 1/3) and a time-based (about 2/3) lists of messages.
fun selectMessageFromLists(context: Context): String {
    var message: String? = null

    // nextInt(0, 3) yields 0, 1 or 2; only 2 skips the time-based list.
    if (ThreadLocalRandom.current().nextInt(0, 3) == 2) {
        // About 1/3: Not-time-based list
    } else {
        // About 2/3: Time-based list
        message = selectMessageFromTimeBasedList(Date(), context)
    }

    // Also reached when the current hour matches no time slot. This makes the real share of
    // not-time-based messages above 1/3.
    if (message == null) {
        // Select from the not-time-based list in case no message was selected from the time-based list
        val messages = listOf(
            context.resources.getString(R.string.assistant_message_list_message1),
            context.resources.getString(R.string.assistant_message_list_message2),
            context.resources.getString(R.string.assistant_message_list_message3),
            context.resources.getString(R.string.assistant_message_list_message4),
            context.resources.getString(R.string.assistant_message_list_message5),
            context.resources.getString(R.string.assistant_message_list_message6),
            context.resources.getString(R.string.assistant_message_list_message7),
            context.resources.getString(R.string.assistant_message_list_message8))
        // The list is never empty, so random() cannot throw.
        message = messages.random()
    }

    return message!!
}

// A function to select and return a message from a list based on the current time
fun selectMessageFromTimeBasedList(date: Date, context: Context): String? {
    // The default Calendar uses the device's time zone, so hour is local time.
    val calendar: Calendar = Calendar.getInstance()
    calendar.time = date
    val hour = calendar.get(Calendar.HOUR_OF_DAY)

    // Slots are inclusive at both ends and do not overlap. Hours 0–2, 10–11 and 13–15 match none
    // and yield null. For example, 12:30 gives hour 12 and the 12to12 slot.
    val timeBasedList = listOf(
        mapOf(
            MAP_KEY_FROM to 3,
            MAP_KEY_TO to 5,
            MAP_KEY_PREFIX to context.resources.getString(R.string.assistant_message_list_time_based_3to5_prefix),
            MAP_KEY_MESSAGES to listOf(
                context.resources.getString(R.string.assistant_message_list_time_based_3to5_message1),
                context.resources.getString(R.string.assistant_message_list_time_based_3to5_message2)
            )
        ),
        mapOf(
            MAP_KEY_FROM to 6,
            MAP_KEY_TO to 9,
            MAP_KEY_PREFIX to context.resources.getString(R.string.assistant_message_list_time_based_6to9_prefix),
            MAP_KEY_MESSAGES to listOf(
                context.resources.getString(R.string.assistant_message_list_time_based_6to9_message1),
                context.resources.getString(R.string.assistant_message_list_time_based_6to9_message2)
            )
        ),
        mapOf(
            MAP_KEY_FROM to 12,
            MAP_KEY_TO to 12,
            MAP_KEY_PREFIX to context.resources.getString(R.string.assistant_message_list_time_based_12to12_prefix),
            MAP_KEY_MESSAGES to listOf(
                context.resources.getString(R.string.assistant_message_list_time_based_12to12_message1),
                context.resources.getString(R.string.assistant_message_list_time_based_12to12_message2)
            )
        ),
        mapOf(
            MAP_KEY_FROM to 16,
            MAP_KEY_TO to 17,
            MAP_KEY_PREFIX to context.resources.getString(R.string.assistant_message_list_time_based_16to17_prefix),
            MAP_KEY_MESSAGES to listOf(
                context.resources.getString(R.string.assistant_message_list_time_based_16to17_message1)
            )
        ),
        mapOf(
            MAP_KEY_FROM to 18,
            MAP_KEY_TO to 21,
            MAP_KEY_PREFIX to context.resources.getString(R.string.assistant_message_list_time_based_18to21_prefix),
            MAP_KEY_MESSAGES to listOf(
                context.resources.getString(R.string.assistant_message_list_time_based_18to21_message1)
            )
        ),
        mapOf(
            MAP_KEY_FROM to 22,
            MAP_KEY_TO to 23,
            MAP_KEY_PREFIX to context.resources.getString(R.string.assistant_message_list_time_based_22to23_prefix),
            MAP_KEY_MESSAGES to listOf(
                context.resources.getString(R.string.assistant_message_list_time_based_22to23_message1)
            )
        )
    )

    var hourMessage: String? = null
    var index = 0
    // Stops at the first matching slot, so order would matter only if slots overlapped.
    while (hourMessage == null && index < timeBasedList.size) {
        val map = timeBasedList[index]
        val from = map.getValue(MAP_KEY_FROM) as Int
        if (hour >= from) {
            val to = map.getValue(MAP_KEY_TO) as Int
            if (hour <= to) {
                val prefix = map.getValue(MAP_KEY_PREFIX) as String
                @Suppress("UNCHECKED_CAST")
                val messages = map.getValue(MAP_KEY_MESSAGES) as List<String>
                // Prefix and message are joined with no separator, so any spacing must live in the
                // strings.
                hourMessage = prefix + messages.random()
            }
        }

        index++
    }

    return hourMessage
}

private fun Date.isYesterday(): Boolean {
    // Adds 24 hours and checks for today in local time. A login at 23:00 yesterday becomes 23:00
    // today and counts. On 23- or 25-hour daylight-saving days, logins near midnight can land on
    // the wrong day.
    return DateUtils.isToday(this.time + DateUtils.DAY_IN_MILLIS)
}

private fun numberOfDaysBetween(date1: Date, date2: Date): Int {
    // Integer division truncates, so 47 hours apart gives 1 day.
    return ((date1.time - date2.time) / DateUtils.DAY_IN_MILLIS).toInt()
}
