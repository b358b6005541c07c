/*
 * Unlock rule identifiers are held as strings, and no reverse lookup by string is defined.
 */
package com.daldavel.android.sightsinging

enum class UnlockCode(val value: String) {
    NONE("unlock-code-none"),
    BY_ALL_ITEM_AVERAGE("unlock-code-by-all-item-average"),
    BY_LAST_ITEM("unlock-code-by-last-item"),
}
