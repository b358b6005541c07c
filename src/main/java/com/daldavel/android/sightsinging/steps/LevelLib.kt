/*
 * Holds the per-course tables for levels, items, pass marks and sample items, and the lookups,
 * scoring and cell animations built on them. Every table is keyed by Course, and the pass-mark
 * table is also keyed by level id starting at 1. getScoreCategory reads its pass mark through
 * getScorePassMarkWithCourse, so a course or level missing from that table makes scoring throw.
 * The two animation helpers form a pair: the first fades a cell from the background colour to a
 * translucent yellow, and the second fades it back.
 */
package com.daldavel.android.sightsinging.steps

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.ScoreCategory
import com.daldavel.android.sightsinging.getColorWithAlpha

/**
 * Number of levels in each course. Eighteen courses have 10, 8 or 5 levels, and the pass-mark
 * table for each course has keys running from 1 up to this count.
 */
private val levelCountLookup = mapOf(
    Course.STANDARD to 10,
    Course.CHORUBUNGEN_FIRST to 8,
    Course.CHORUBUNGEN_SECOND to 8,
    Course.PREP_TREBLE to 10,
    Course.PREP_BASS to 10,
    Course.INTRO_TREBLE to 10,
    Course.INTRO_BASS to 10,
    Course.ELEMENTARY_TREBLE to 10,
    Course.ELEMENTARY_BASS to 10,
    Course.INTERMEDIATE_TREBLE to 10,
    Course.INTERMEDIATE_BASS to 10,
    Course.ADVANCED_TREBLE to 10,
    Course.ADVANCED_BASS to 10,
    Course.MASTER_TREBLE to 5,
    Course.MASTER_BASS to 5,
    Course.SOPRANO to 5,
    Course.ALTO to 5,
    Course.TENOR to 5,
    Course.BARITONE to 5
)
/**
 * Number of items in each level. Every course listed here has 10.
 */
private val itemCountLookup = mapOf(
    Course.STANDARD to 10,
    Course.CHORUBUNGEN_FIRST to 10,
    Course.CHORUBUNGEN_SECOND to 10,
    Course.PREP_TREBLE to 10,
    Course.PREP_BASS to 10,
    Course.INTRO_TREBLE to 10,
    Course.INTRO_BASS to 10,
    Course.ELEMENTARY_TREBLE to 10,
    Course.ELEMENTARY_BASS to 10,
    Course.INTERMEDIATE_TREBLE to 10,
    Course.INTERMEDIATE_BASS to 10,
    Course.ADVANCED_TREBLE to 10,
    Course.ADVANCED_BASS to 10,
    Course.MASTER_TREBLE to 10,
    Course.MASTER_BASS to 10,
    Course.SOPRANO to 10,
    Course.ALTO to 10,
    Course.TENOR to 10,
    Course.BARITONE to 10
)
/**
 * Gives each course a map from level id to the lowest score that counts as GREEN. Within each
 * course the mark never rises from one level to the next; for example, STANDARD drops from 85 at
 * level 1 to 65 at level 10.
 */
private val scorePassMarkLookup = mapOf(
    Course.STANDARD to mapOf(
        1 to 85,
        2 to 85,
        3 to 85,
        4 to 85,
        5 to 80,
        6 to 80,
        7 to 75,
        8 to 70,
        9 to 65,
        10 to 65,
    ),
    Course.CHORUBUNGEN_FIRST to mapOf(
        1 to 90,
        2 to 90,
        3 to 85,
        4 to 85,
        5 to 80,
        6 to 75,
        7 to 70,
        8 to 70,
    ),
    Course.CHORUBUNGEN_SECOND to mapOf(
        1 to 80,
        2 to 80,
        3 to 75,
        4 to 75,
        5 to 75,
        6 to 70,
        7 to 70,
        8 to 65,
    ),
    Course.PREP_TREBLE to mapOf(
        1 to 95,
        2 to 95,
        3 to 90,
        4 to 90,
        5 to 90,
        6 to 90,
        7 to 85,
        8 to 85,
        9 to 85,
        10 to 85,
    ),
    Course.PREP_BASS to mapOf(
        1 to 95,
        2 to 95,
        3 to 90,
        4 to 90,
        5 to 90,
        6 to 90,
        7 to 85,
        8 to 85,
        9 to 85,
        10 to 85,
    ),
    Course.INTRO_TREBLE to mapOf(
        1 to 85,
        2 to 85,
        3 to 85,
        4 to 85,
        5 to 80,
        6 to 80,
        7 to 75,
        8 to 75,
        9 to 70,
        10 to 70,
    ),
    Course.INTRO_BASS to mapOf(
        1 to 85,
        2 to 85,
        3 to 85,
        4 to 85,
        5 to 80,
        6 to 80,
        7 to 75,
        8 to 75,
        9 to 70,
        10 to 70,
    ),
    Course.ELEMENTARY_TREBLE to mapOf(
        1 to 85,
        2 to 85,
        3 to 85,
        4 to 85,
        5 to 80,
        6 to 80,
        7 to 75,
        8 to 75,
        9 to 70,
        10 to 70,
    ),
    Course.ELEMENTARY_BASS to mapOf(
        1 to 85,
        2 to 85,
        3 to 85,
        4 to 85,
        5 to 80,
        6 to 80,
        7 to 75,
        8 to 75,
        9 to 70,
        10 to 70,
    ),
    Course.INTERMEDIATE_TREBLE to mapOf(
        1 to 85,
        2 to 85,
        3 to 85,
        4 to 85,
        5 to 80,
        6 to 80,
        7 to 75,
        8 to 75,
        9 to 70,
        10 to 70,
    ),
    Course.INTERMEDIATE_BASS to mapOf(
        1 to 85,
        2 to 85,
        3 to 85,
        4 to 85,
        5 to 80,
        6 to 80,
        7 to 75,
        8 to 75,
        9 to 70,
        10 to 70,
    ),
    Course.ADVANCED_TREBLE to mapOf(
        1 to 80,
        2 to 80,
        3 to 80,
        4 to 80,
        5 to 75,
        6 to 75,
        7 to 70,
        8 to 70,
        9 to 65,
        10 to 65,
    ),
    Course.ADVANCED_BASS to mapOf(
        1 to 80,
        2 to 80,
        3 to 80,
        4 to 80,
        5 to 75,
        6 to 75,
        7 to 70,
        8 to 70,
        9 to 65,
        10 to 65,
    ),
    Course.MASTER_TREBLE to mapOf(
        1 to 70,
        2 to 70,
        3 to 65,
        4 to 60,
        5 to 50,
    ),
    Course.MASTER_BASS to mapOf(
        1 to 70,
        2 to 70,
        3 to 65,
        4 to 60,
        5 to 50,
    ),
    Course.SOPRANO to mapOf(
        1 to 85,
        2 to 85,
        3 to 80,
        4 to 80,
        5 to 75,
    ),
    Course.ALTO to mapOf(
        1 to 85,
        2 to 85,
        3 to 80,
        4 to 80,
        5 to 75,
    ),
    Course.TENOR to mapOf(
        1 to 85,
        2 to 85,
        3 to 80,
        4 to 80,
        5 to 75,
    ),
    Course.BARITONE to mapOf(
        1 to 85,
        2 to 85,
        3 to 80,
        4 to 80,
        5 to 75,
    )
)
/**
 * Lists the (levelId, itemId) pairs that are sample items. An empty list means the course has
 * none. STANDARD holds all ten items of level 1 plus three single items from later levels.
 */
private val sampleItemLookup = mapOf(
    Course.STANDARD to listOf(
        Pair(1, 1),
        Pair(1, 2),
        Pair(1, 3),
        Pair(1, 4),
        Pair(1, 5),
        Pair(1, 6),
        Pair(1, 7),
        Pair(1, 8),
        Pair(1, 9),
        Pair(1, 10),
        Pair(3, 2),
        Pair(5, 7),
        Pair(8, 7),
    ),
    Course.CHORUBUNGEN_FIRST to listOf(),
    Course.CHORUBUNGEN_SECOND to listOf(),
    Course.PREP_TREBLE to listOf(
        Pair(1, 1),
        Pair(1, 2),
        Pair(1, 3),
        Pair(1, 4),
        Pair(1, 5),
        Pair(1, 6),
        Pair(1, 7),
        Pair(1, 8),
        Pair(1, 9),
        Pair(1, 10),
    ),
    Course.PREP_BASS to listOf(
        Pair(1, 1),
        Pair(1, 2),
        Pair(1, 3),
        Pair(1, 4),
        Pair(1, 5),
        Pair(1, 6),
        Pair(1, 7),
        Pair(1, 8),
        Pair(1, 9),
        Pair(1, 10),
    ),
    Course.INTRO_TREBLE to listOf(
        Pair(1, 1),
        Pair(1, 2),
        Pair(1, 3),
        Pair(1, 4),
        Pair(1, 5),
        Pair(1, 6),
        Pair(1, 7),
        Pair(1, 8),
        Pair(1, 9),
        Pair(1, 10),
    ),
    Course.INTRO_BASS to listOf(
        Pair(1, 1),
        Pair(1, 2),
        Pair(1, 3),
        Pair(1, 4),
        Pair(1, 5),
        Pair(1, 6),
        Pair(1, 7),
        Pair(1, 8),
        Pair(1, 9),
        Pair(1, 10),
    ),
    Course.ELEMENTARY_TREBLE to listOf(),
    Course.ELEMENTARY_BASS to listOf(),
    Course.INTERMEDIATE_TREBLE to listOf(),
    Course.INTERMEDIATE_BASS to listOf(),
    Course.ADVANCED_TREBLE to listOf(),
    Course.ADVANCED_BASS to listOf(),
    Course.MASTER_TREBLE to listOf(),
    Course.MASTER_BASS to listOf(),
    Course.SOPRANO to listOf(
        Pair(1, 1),
    ),
    Course.ALTO to listOf(
        Pair(1, 1),
    ),
    Course.TENOR to listOf(
        Pair(1, 1),
    ),
    Course.BARITONE to listOf(
        Pair(1, 1),
    )
)

/**
 * A course missing from the table makes error throw an IllegalStateException instead of returning
 * a default count.
 */
fun getLevelCountWithCourse(course: Course): Int {
    return levelCountLookup[course]
        ?: error("[Error] levelCountLookup[\'$course\'] should not be null.")
}

/**
 * Missing courses fail the same way as in getLevelCountWithCourse.
 */
fun getItemCountWithCourse(course: Course): Int {
    return itemCountLookup[course]
        ?: error("[Error] itemCountLookup[\'$course\'] should not be null.")
}

/**
 * Unlike the count lookups, a missing course gives false instead of throwing. Pair is a data
 * class, so contains matches a freshly built pair by value.
 */
fun isSampleItemWithCourse(course: Course, levelId: Int, itemId: Int): Boolean {
    return sampleItemLookup[course]?.contains(Pair(levelId, itemId)) ?: false
}

/**
 * Sorts a score into three bands set by the level's pass mark. For STANDARD level 5 the mark is
 * 80: a score of 80 is GREEN, 70 is YELLOW because 70 ≥ 65, and 64.9 is RED. The comparison uses
 * the Double score against the Int mark, so fractional scores are compared exactly.
 */
fun getScoreCategory(score: Double, course: Course, levelId: Int): ScoreCategory {
    var category = ScoreCategory.RED
    val greenPassMark = getScorePassMarkWithCourse(course, levelId)

    if (score >= greenPassMark) {
        category = ScoreCategory.GREEN
    } else {
        // The YELLOW band covers the 15 points just below the GREEN mark. For a mark of 50 (MASTER
        // level 5), YELLOW starts at 35.
        val yellowPassMark = greenPassMark - 15
        if (score >= yellowPassMark) {
            category = ScoreCategory.YELLOW
        }
    }

    return category
}

/**
 * Throws when the course has no table or the level id has no entry. For example, level 0 always
 * throws, and level 9 throws for CHORUBUNGEN_FIRST, whose table stops at 8.
 */
fun getScorePassMarkWithCourse(course: Course, levelId: Int): Int {
    return scorePassMarkLookup[course]?.get(levelId)
        ?: error("[Error] scorePassMarkLookup[\'$course\']?.get(\'$levelId\') should not be null.")
}

/**
 * Looks up the string resource by a name built at runtime from course.value, for example
 * course_title_<value>. If no such resource exists, getIdentifier returns 0.
 */
fun getCourseTitle(context: Context, course: Course): String {
    val titleId = context.resources.getIdentifier(
        "course_title_${course.value}", "string", context.packageName
    )
    // With an id of 0, getString throws Resources.NotFoundException.
    return context.resources.getString(titleId)
}

/**
 * ObjectAnimator drives the "color" property by calling GradientDrawable.setColor with each value.
 * ArgbEvaluator blends the alpha, red, green and blue channels separately across the 100 ms. The
 * target is the light yellow at 0.7 alpha.
 */
fun animateCellBackgroundOnClick(context: Context, background: GradientDrawable) {
    val from = ContextCompat.getColor(context, R.color.backgroundColor)
    val to = getColorWithAlpha(context, R.color.lightYellowColor, 0.7)
    ObjectAnimator
        .ofObject(background, "color", ArgbEvaluator(), from, to)
        .setDuration(100).start()

}

/**
 * This reverses the colours of animateCellBackgroundOnClick and runs five times longer, 500 ms, so
 * the highlight fades out more slowly than it appeared. Both start from a fixed colour, so calling
 * this one jumps the cell straight to the yellow before the fade.
 */
fun animateCellBackgroundAfterClick(context: Context, background: GradientDrawable) {
    val to = ContextCompat.getColor(context, R.color.backgroundColor)
    val from = getColorWithAlpha(context, R.color.lightYellowColor, 0.7)
    ObjectAnimator
        .ofObject(background, "color", ArgbEvaluator(), from, to)
        .setDuration(500).start()
}
