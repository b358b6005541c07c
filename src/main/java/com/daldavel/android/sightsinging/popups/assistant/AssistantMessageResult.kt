/*
 * Holds an assistant message together with a last login date and a consecutive login day count.
 */
package com.daldavel.android.sightsinging.popups.assistant

import java.util.Date

data class AssistantMessageResult(
    val message: String,
    val lastLoginDate: Date,
    val consecutiveLoginDaysCount: Int
)
