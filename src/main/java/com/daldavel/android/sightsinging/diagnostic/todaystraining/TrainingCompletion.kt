/*
 * Enumerates five completion levels, ordered from NONE to PLAN_COMPLETED.
 */
package com.daldavel.android.sightsinging.diagnostic.todaystraining

enum class TrainingCompletion{
    NONE,
    STEP_COMPLETED,
    TODAY_COMPLETED,
    STAGE_COMPLETED,
    PLAN_COMPLETED
}
