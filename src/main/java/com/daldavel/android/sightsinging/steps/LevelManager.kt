/*
 * Keeps each learner's state per course in three nested maps, keyed by course, then level number,
 * then item number: recorded scores, whether each item is available, and custom tempos. The
 * constructor builds full grids with default values for every course. The setters change these
 * maps in place and then persist through SettingStore: right away for tempo, or two seconds later
 * on the main looper after a score or unlock. updateScore records a higher score and returns an
 * UnlockCode, but it never changes availability itself; only unlockLevelWithCourse does that. Most
 * readers throw when a course, level or item key is missing, so a course's grids must be built
 * before it is read.
 */
package com.daldavel.android.sightsinging.steps

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.ScoreCategory
import com.daldavel.android.sightsinging.UnlockCode
import com.daldavel.android.sightsinging.setting.SettingStore

private const val TAG = "LevelManager"

/**
 * In progressData each entry is the item's best score, and -20 means the item has not been taken;
 * any value of 0 or more counts as taken in the counting and averaging methods.
 */
class LevelManager {
    /*
     * Note that in following variables, "itemId" means the "number" of the item,
     * starting from 1.
     */
    lateinit var progressData: MutableMap<Course, MutableMap<Int, MutableMap<Int, Int>>>
    lateinit var availableItemData: MutableMap<Course, MutableMap<Int, MutableMap<Int, Boolean>>>
        /* [course]?.get([levelId])?.get([itemId]) = 'item number itemId' is available or not */
    lateinit var customTempoData: MutableMap<Course, MutableMap<Int, MutableMap<Int, Int>>>
        /* [course]?.get([levelId])?.get([itemId]) = customized tempo (bpm) of the item */

    init {
        // Assigns every lateinit map before the object can be used; reading any of them before
        // this runs would throw.
        initializeAllData()
    }

    /**
     * Replaces all three maps with fresh ones, so every course loses its scores, unlocks and
     * tempos, then rebuilds the default grids.
     */
    fun initializeAllData() {
        progressData = mutableMapOf()
        availableItemData = mutableMapOf()
        customTempoData = mutableMapOf()
        Course.values().forEach { course ->
            initializeAllDataOfCourse(course)
        }
    }

    /**
     * Resets only the tempo grids, setting every item back to -1, and leaves scores and
     * availability as they are.
     */
    fun initializeCustomTempoData() {
        Course.values().forEach { course ->
            initializeCustomTempoDataOfCourse(course)
        }
    }

    /**
     * Builds all three grids for one course together, which is why dataOfCourseExists can check
     * progressData alone.
     */
    fun initializeAllDataOfCourse(course: Course) {
        initializeProgressDataOfCourse(course)
        initializeAvailableItemDataOfCourse(course)
        initializeCustomTempoDataOfCourse(course)
    }

    fun dataOfCourseExists(course: Course) = progressData.containsKey(course)

        /* Create initial values of the progress data. (No item is taken yet.) */
    private fun initializeProgressDataOfCourse(course: Course) {
        val tmpProgressData: MutableMap<Int, MutableMap<Int, Int>> = mutableMapOf()
        // Levels and items count from 1, and every level gets the same item count; for example, 3
        // levels of 10 items give 30 entries, each set to -20.
        for (levelId in 1 .. getLevelCountWithCourse(course)) {
            val tmpProgressData2: MutableMap<Int, Int> = mutableMapOf()
            for (itemId in 1 .. getItemCountWithCourse(course)) {
                tmpProgressData2[itemId] = -20  // not taken yet
            }
            tmpProgressData[levelId] = tmpProgressData2
        }
        progressData[course] = tmpProgressData
    }

        /* Create initial values of the available item data. */
    private fun initializeAvailableItemDataOfCourse(course: Course) {
        val tmpAvailableItemData: MutableMap<Int, MutableMap<Int, Boolean>> = mutableMapOf()
        for (levelId in 1 .. getLevelCountWithCourse(course)) {
                /* Every item of level 1 is available; in other levels only
                   sample items are available initially. */
            val tmpAvailableItemData2: MutableMap<Int, Boolean> = mutableMapOf()
            for (itemId in 1 .. getItemCountWithCourse(course)) {
                // Level 1 is fully open: item 5 of level 1 is true in any case, while item 5 of
                // level 2 is true only if isSampleItemWithCourse says so.
                val isAvailable = (levelId == 1) || isSampleItemWithCourse(course, levelId, itemId)
                tmpAvailableItemData2[itemId] = isAvailable
            }
            tmpAvailableItemData[levelId] = tmpAvailableItemData2
        }
        availableItemData[course] = tmpAvailableItemData
    }

        /* Create initial values of the customized tempo data. (Not defined initially) */
    private fun initializeCustomTempoDataOfCourse(course: Course) {
        val tmpCustomTempoData: MutableMap<Int, MutableMap<Int, Int>> = mutableMapOf()
        for (levelId in 1 .. getLevelCountWithCourse(course)) {
            val tmpCustomTempoData2: MutableMap<Int, Int> = mutableMapOf()
            for (itemId in 1 .. getItemCountWithCourse(course)) {
                // Callers of getCustomizedTempoWithCourse get -1 back for an item whose tempo was
                // never set.
                tmpCustomTempoData2[itemId] = -1  // not defined
            }
            tmpCustomTempoData[levelId] = tmpCustomTempoData2
        }
        customTempoData[course] = tmpCustomTempoData
    }

        /* Get recorded score of the specified item. */
    fun getRecordedScoreWithCourse(course: Course, levelId: Int, itemId: Int): Int {
        // The safe-call chain gives null if the course, level or item is missing, and the elvis
        // operator turns that into an IllegalStateException.
        return progressData[course]?.get(levelId)?.get(itemId)
            ?: throw IllegalStateException("[Error] progressData['" + course + "'].get('" + levelId + "').get('" + itemId + "') should not be null.")
    }

        /* Get customized tempo (bpm) of the item. */
    fun getCustomizedTempoWithCourse(course: Course, levelId: Int, itemId: Int): Int {
        return customTempoData[course]?.get(levelId)?.get(itemId)
            ?: throw IllegalStateException("[Error] customTempoData['" + course + "'].get('" + levelId + "').get('" + itemId + "') should not be null.")
    }

        /* Set tempo (bpm) that is customized by the user for the specified item. */
    fun setCustomizedTempo(context: Context, tempo: Int, course: Course, levelId: Int, itemId: Int) {
        // If the course or level is missing, the safe calls make this a no-op, but storeSetting
        // still runs; an item number outside the grid adds a new key to the map.
        customTempoData[course]?.get(levelId)?.set(itemId, tempo)
        SettingStore.get().storeSetting(context)
    }

    /**
     * Out-of-range level or item numbers are logged and reported as unavailable before any map is
     * read.
     */
    fun isItemAvailableWithCourse(course: Course, levelId: Int, itemId: Int, isSettingEnabled: Boolean): Boolean {
        if (levelId < 1 || levelId > getLevelCountWithCourse(course)) {
            Log.w(TAG, "[Warning] levelId, $levelId, is not valid.")
            return false
        }

        if (itemId < 1 || itemId > getItemCountWithCourse(course)) {
            Log.w(TAG, "[Warning] itemId, $itemId, is not valid.")
            return false
        }

        // With the setting enabled the stored grid decides; otherwise only sample items are open,
        // plus the level 2 special case below.
        return when (isSettingEnabled) {
            // The !! throws if the course has no grid, even when the numbers pass the range
            // checks.
            true -> availableItemData[course]?.get(levelId)?.get(itemId)!!
            false -> {
                // For these five courses, level 2 item 1 opens once level 2's last item is stored
                // as available; unlockLevelWithCourse sets every item of a level at once, so that
                // flag marks level 2 as unlocked.
                val isPassAllItemsInLevel2 = (course == Course.STANDARD
                    || course == Course.PREP_TREBLE || course == Course.PREP_BASS
                    || course == Course.INTRO_TREBLE || course == Course.INTRO_BASS)
                    && (levelId == 2) && (itemId == 1)
                when (isPassAllItemsInLevel2) {
                    true -> availableItemData[course]?.get(2)?.get(getItemCountWithCourse(course))!!
                    false -> isSampleItemWithCourse(course, levelId, itemId)
                }
            }
        }
    }

        /* Update the score of target item. If needed, also report how the next level can be unlocked. */
    fun updateScore(context: Context, newScore: Int, course: Course, levelId: Int, itemId: Int): UnlockCode {
        var unlockCode = UnlockCode.NONE
        // A score is written only when it is strictly higher; an equal or lower score leaves the
        // data unchanged, returns NONE and schedules no save.
        val currentScore = progressData[course]?.get(levelId)?.get(itemId)!!
        if (newScore > currentScore) {
            progressData[course]?.get(levelId)?.set(itemId, newScore)
                /* The next level can be unlocked when all items of the level are taken with a green
                   average score, or when the last item is scored 90 or more. */
            if (levelId != getLevelCountWithCourse(course)) {
                val itemCount = getItemCountWithCourse(course)
                // The next level's last item serves as the marker that the next level is already
                // unlocked; if it is, no code is returned.
                val theNextLevelAvailableAlready = availableItemData[course]?.get(levelId + 1)?.get(itemCount)!!
                if (!theNextLevelAvailableAlready) {
                    // The average path applies only once every item of the level is taken (score 0
                    // or more); GREEN is judged by getScoreCategory for this level.
                    if (getTakenItemsCountWithCourse(course, levelId) == itemCount) {
                        val averageScore = getAverageScoreWithCourse(course, levelId)
                        if (averageScore != null) {
                            val isGreen = getScoreCategory(
                                averageScore, course, levelId
                            ) == ScoreCategory.GREEN
                            if (isGreen) {
                                unlockCode = UnlockCode.BY_ALL_ITEM_AVERAGE
                            }
                        }
                    }
                    // The last-item path is tried only if the average path gave nothing; for
                    // example, a score of 92 on item 10 of 10, with a level average that is not
                    // green, gives BY_LAST_ITEM.
                    if (unlockCode == UnlockCode.NONE) {
                        if ((itemId == itemCount) && newScore >= 90) {
                            unlockCode = UnlockCode.BY_LAST_ITEM
                        }
                    }
                }
            }
            // The save is posted to the main looper to run after 2000 ms and holds the context
            // until then; each improved score schedules its own save.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                SettingStore.get().storeSetting(context)
            }, 2000)
        }
        return unlockCode
    }

        /* Get the number of items taken by the user. */
    fun getTakenItemsCountWithCourse(course: Course, levelId: Int): Int {
        var takenItemsCnt = 0
        val levelData = progressData[course]?.get(levelId)!!
        val itemCount = getItemCountWithCourse(course)
        for (itemId in 1..itemCount) {
            // A score of 0 counts as taken, while -20 does not.
            if (levelData[itemId]!! >= 0) {
                takenItemsCnt += 1
            }
        }
        return takenItemsCnt
    }

        /* Get the average score of entered items in a level.
           If no items have been entered, return null. */
    fun getAverageScoreWithCourse(course: Course, levelId: Int): Double? {
        // Stays null when no item is taken; for example, scores 80, 60 and -20 give 140 / 2 =
        // 70.0.
        var averageScore: Double? = null
        var scoreSum = 0.0
        var nonNegativeScoreItemsCnt = 0
        val levelData = progressData[course]?.get(levelId)!!
        val itemCount = getItemCountWithCourse(course)
        for (itemId in 1 .. itemCount) {
            val score = levelData[itemId]!!
            if (score >= 0) {
                scoreSum += score
                nonNegativeScoreItemsCnt += 1
            }
        }
        if (nonNegativeScoreItemsCnt > 0) {
            averageScore = scoreSum / nonNegativeScoreItemsCnt
        }
        return averageScore
    }

        /* Make every item of the level available. */
    fun unlockLevelWithCourse(context: Context, course: Course, levelId: Int) {
        // Marks all items true in place, and the !! throws if the course or level has no grid.
        val availabilityData = availableItemData[course]?.get(levelId)!!
        val itemCount = getItemCountWithCourse(course)
        for (itemId in 1 .. itemCount) {
            availabilityData[itemId] = true
        }
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            SettingStore.get().storeSetting(context)
        }, 2000)
    }

    fun getTotalItemCountWithAllCourses(): Int {
        var totalItemCount = 0
        Course.values().forEach { course ->
            totalItemCount += getTotalItemCountWithCourse(course)
        }
        return totalItemCount
    }

    fun getTotalGreenItemCountWithAllCourses(): Int {
        var totalGreenItemCount = 0
        Course.values().forEach { course ->
            totalGreenItemCount += getTotalGreenItemCountWithCourse(course)
        }
        return totalGreenItemCount
    }

    fun getTotalItemCountWithCourse(course: Course): Int {
        // A plain product, which matches the grids because every level of a course is built with
        // the same item count.
        return (getLevelCountWithCourse(course) * getItemCountWithCourse(course))
    }

    fun getTotalGreenItemCountWithCourse(course: Course): Int {
        var greenItemCount = 0
        for (levelId in 1 .. getLevelCountWithCourse(course)) {
            for (itemId in 1 .. getItemCountWithCourse(course)) {
                // Untaken items are included here too, passed to getScoreCategory as -20.0.
                val score = getRecordedScoreWithCourse(course, levelId, itemId)
                val isGreen = getScoreCategory(score.toDouble(), course, levelId) == ScoreCategory.GREEN
                if (isGreen) {
                    greenItemCount += 1
                }
            }
        }
        return greenItemCount
    }
}
