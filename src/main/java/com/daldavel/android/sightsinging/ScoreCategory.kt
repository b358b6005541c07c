/*
 * Three score categories, red, yellow and green, each carrying a string value, with no reverse
 * lookup.
 */
package com.daldavel.android.sightsinging

enum class ScoreCategory(val value: String) {
    RED("score-category-red"),
    YELLOW("score-category-yellow"),
    GREEN("score-category-green")
}
