/*
 * Shows one course's levels as a grid: each level gets a full-width title row with its
 * description, pass mark and average score, followed by cells for its items, coloured by recorded
 * score and styled by whether they are unlocked. onCreate reads the course from the intent or
 * saved state, caches colours and the stamp name base, and installs a staggered grid whose span
 * count equals the items per level before attaching the inner adapter. The adapter turns each flat
 * position into a level and item id and reads scores and availability from the shared setting's
 * level manager at bind time. Taps reach the activity through LevelCellClickListener, which either
 * stores the chosen level and item and opens SightSingingActivity, or shows an alert. onResume and
 * isSettingEnabledUpdated rebind every cell so changed scores, lock state and colours show up.
 */
package com.daldavel.android.sightsinging.steps

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.PROGRESS_PRACTICED
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.SCORE_REQUIRED_FOR_MEDAL
import com.daldavel.android.sightsinging.ScoreCategory
import com.daldavel.android.sightsinging.displayAlertDialog
import com.daldavel.android.sightsinging.getColorWithAlpha
import com.daldavel.android.sightsinging.getToolbarTextSize
import com.daldavel.android.sightsinging.convertDipToPx
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.getToolbarColor
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.storeSetting
import com.daldavel.android.sightsinging.databinding.ActivityLevelSelectorBinding
import com.daldavel.android.sightsinging.setting.SettingStore
import com.daldavel.android.sightsinging.sightsing.SightSingingActivity
import com.daldavel.android.sightsinging.widget.StrokedTextView

/**
 * Acts as its own adapter's click listener, so cell taps come back to onLevelCellClickListener
 * with the level id, item id and the tapped cell's background view.
 */
class LevelSelectorActivity : EntitlementObserveActivity(), LevelCellClickListener {

    private lateinit var binding: ActivityLevelSelectorBinding

    /**
     * Inner class so that binding can read the activity's course, cached colours and resources
     * directly; levelDescriptions is indexed by level id minus one.
     */
    private inner class LevelAdapter(
        var levelDescriptions: List<String>,
        val levelCellClickListener: LevelCellClickListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_LEVEL_TITLE) {
                // title cell
                val itemView = layoutInflater.inflate(R.layout.level_selector_title, parent, false)
                // The title needs the full grid width, and only StaggeredGridLayoutManager params
                // can carry that flag, so other layout params are left alone.
                val layoutParam = itemView.layoutParams
                if (layoutParam is StaggeredGridLayoutManager.LayoutParams) {
                    layoutParam.isFullSpan = true
                }
                LevelTitleHolder(itemView)
            } else {
                // normal 'item' cell
                val itemView = layoutInflater.inflate(R.layout.level_selector_cell, parent, false)
                LevelCellHolder(itemView)
            }
        }

        /**
         * For example, a course with 10 items per level and 3 levels gives 3 * 11 = 33 positions.
         */
        override fun getItemCount(): Int {
            // levelCount * (itemCountPerLevel + 1(for title))
            return getLevelCountWithCourse(stepsCourse) * (getItemCountWithCourse(stepsCourse) + 1)
        }

        override fun getItemViewType(position: Int): Int {
            // A position that is a multiple of 11 gets the title type, and every other position
            // gets an item cell; e.g. 0, 11 and 22 are titles, while 12 is an item.
            return if (position % 11 == 0) {
                TYPE_LEVEL_TITLE
            } else {
                TYPE_LEVEL_CELL
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Scores and availability are read fresh on every bind instead of being cached, so
            // notifyDataSetChanged is enough to show new results.
            val levelManager = setting.levelManager
            val viewType = getItemViewType(position)
            val levelId = getLevelIdFromPosition(position)
            if (viewType == TYPE_LEVEL_TITLE) {
                // Bind level title cell
                val levelTitleHolder = holder as LevelTitleHolder
                // The size is set on every bind because holders are recycled and the language is
                // checked each time.
                if (getLanguage(applicationContext) == "ja") {
                    // smaller title font for Japanese
                    levelTitleHolder.titleTextView.textSize = 14f
                } else {
                    levelTitleHolder.titleTextView.textSize = 16f
                }

                levelTitleHolder.titleTextView.text = resources.getString(R.string.level_title_with_id, levelId)
                // levelId starts at 1, so level 1 reads index 0 of the descriptions built in
                // onCreate.
                levelTitleHolder.descriptionTextView.text = levelDescriptions[levelId - 1]
                levelTitleHolder.levelAverageScoreTitleLabel.text = levelAverageScoreTitle

                // scorePassMarkTitle
                val scorePassMark = getScorePassMarkWithCourse(stepsCourse, levelId)
                levelTitleHolder.levelPassMarkScoreTitleLabel.text = resources.getString(R.string.level_pass_mark_score_title_label, scorePassMark)

                // average score text color : default color
                levelTitleHolder.levelAverageScoreLabel.setTextColor(primaryColor)

                // let's calculate average score
                var averageScoreText = "-------"
                // With no items taken, the placeholder dashes stay and the default primary colour
                // set above is kept.
                val takenItemsCount = levelManager.getTakenItemsCountWithCourse(stepsCourse, levelId)
                if (takenItemsCount > 0) {
                    // The non-null assertion relies on the level manager returning an average
                    // whenever at least one item has been taken.
                    val scoreDouble = levelManager.getAverageScoreWithCourse(stepsCourse, levelId)!!
                    // A perfect score is shown through toString as "100.0", and other scores are
                    // shown with one decimal, e.g. 87.25 becomes "87.3".
                    averageScoreText = if (scoreDouble == 100.0) {
                        scoreDouble.toString()
                    } else {
                        "%.1f".format(scoreDouble)
                    }
                    // The average is coloured by category only when every item of the level has
                    // been taken; a partial average keeps the primary colour.
                    if (takenItemsCount == getItemCountWithCourse(stepsCourse)) {
                        // update score label text color once all items of the level are taken
                        val scoreCategory = getScoreCategory(scoreDouble, stepsCourse, levelId)
                        val scorePassMarkTextColor = when (scoreCategory) {
                            ScoreCategory.GREEN -> levelAverageScoreLabelTextColorGreen
                            ScoreCategory.YELLOW -> levelAverageScoreLabelTextColorYellow
                            ScoreCategory.RED -> levelAverageScoreLabelTextColorRed
                        }
                        levelTitleHolder.levelAverageScoreLabel.setTextColor(scorePassMarkTextColor)
                    }
                }
                levelTitleHolder.levelAverageScoreLabel.text = averageScoreText
            } else {
                // normal 'item' cell
                val levelCellHolder = holder as LevelCellHolder
                // Item ids run from 1 upward within a level, because offset 0 of each level block
                // is the title.
                val itemId = getItemIdFromPosition(position)

                // bind item id
                levelCellHolder.itemIdLabel.text = itemId.toString()
                // Alpha, medal, stamp and stroke are all reset on each bind, since a recycled
                // holder still carries the previous item's styling.
                levelCellHolder.itemIdLabel.alpha = 0.4f
                levelCellHolder.itemIdLabel.contentDescription = "Level $levelId Item $itemId"

                // initialize medal
                levelCellHolder.medalView.visibility = View.INVISIBLE

                // initialize item background
                val cellBackground = levelCellHolder.levelCellBackgroundView.background as GradientDrawable

                val recordedScore = levelManager.getRecordedScoreWithCourse(stepsCourse, levelId, itemId)
                // Non-negative values are real scores, and negative values mark items without a
                // score.
                if (recordedScore >= 0) {
                    // set stamp
                    val stampResourceName: String = stampResourceNameBase + "_" + levelId
                    // The drawable is looked up by name, base plus underscore plus level, e.g.
                    // "inst_3" for level 3 of the STANDARD course, so each level of a course shows
                    // its own stamp.
                    val stampImageResId = resources.getIdentifier(stampResourceName, "drawable", packageName)
                    levelCellHolder.stampView.setImageResource(stampImageResId)

                    // set border color by score category
                    val scoreCategory = getScoreCategory(recordedScore.toDouble(), stepsCourse, levelId)
                    val borderColor = when (scoreCategory) {
                        ScoreCategory.GREEN -> {
                            // The medal shows only for green scores at or above
                            // SCORE_REQUIRED_FOR_MEDAL; a high score that falls in another
                            // category gets no medal.
                            if (recordedScore >= SCORE_REQUIRED_FOR_MEDAL) {
                                // show medal if score is 95 or over
                                levelCellHolder.medalView.visibility = View.VISIBLE
                            }
                            itemBorderColorGreen
                        }
                        ScoreCategory.YELLOW -> {
                            itemBorderColorYellow
                        }
                        ScoreCategory.RED -> {
                            itemBorderColorRed
                        }
                    }
                    // Strokes are applied to the cell's shared GradientDrawable background, so
                    // every branch must set or clear the stroke.
                    cellBackground.setStroke(convertDipToPx(2f).toInt(), borderColor)
                } else {
                    // remove stamp if no score is recorded
                    levelCellHolder.stampView.setImageResource(0)
                    // add border if practiced
                    if (recordedScore == PROGRESS_PRACTICED) {
                        cellBackground.setStroke(convertDipToPx(2f).toInt(), itemBorderColorPracticed)
                    } else {
                        // Width 0 and colour 0 clear any border left by an earlier binding of this
                        // holder.
                        cellBackground.setStroke(0, 0)
                    }
                }

                // style item label by availability
                if (levelManager.isItemAvailableWithCourse(stepsCourse, levelId, itemId, isSettingEnabled())) {
                    // available: filled label
                    levelCellHolder.itemIdLabel.strokeColor = 0
                    levelCellHolder.itemIdLabel.fillColor = primaryColor
                } else {
                    // dim the color if the item is locked
                    levelCellHolder.itemIdLabel.alpha = 0.3f

                    // locked: outlined label
                    levelCellHolder.itemIdLabel.strokeColor = primaryColor
                    levelCellHolder.itemIdLabel.fillColor = 0
                }
                // A new listener is set on each bind so that it captures this position's level and
                // item ids rather than those of an earlier binding.
                levelCellHolder.itemView.setOnClickListener {
                    // delegate it to callback in activity
                    levelCellClickListener.onLevelCellClickListener(levelId, itemId, levelCellHolder.levelCellBackgroundView)
                }
            }
        }

        private fun getLevelIdFromPosition(position: Int): Int {
            // Integer division over blocks of items plus one; e.g. with 10 items per level,
            // position 23 gives 23 / 11 + 1 = level 3.
            return position / (getItemCountWithCourse(stepsCourse) + 1) + 1
        }

        private fun getItemIdFromPosition(position: Int): Int {
            // The same block size gives the offset within a level; position 23 gives 23 % 11 =
            // item 1, and offset 0 is the title.
            return position % (getItemCountWithCourse(stepsCourse) + 1)
        }
    }

    /**
     * Holds the views of a title row, looked up once per inflated view and reused across binds.
     */
    private class LevelTitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = itemView.findViewById(R.id.level_title)
        val descriptionTextView: TextView = itemView.findViewById(R.id.level_description)
        var levelAverageScoreTitleLabel: TextView = itemView.findViewById(R.id.level_average_score_title_label)
        var levelAverageScoreLabel: TextView = itemView.findViewById(R.id.level_average_score_label)
        var levelPassMarkScoreTitleLabel: TextView = itemView.findViewById(R.id.level_pass_mark_score_title_label)
    }

    /**
     * Holds the views of an item cell; the background view is also handed to the click callback
     * for animation.
     */
    private class LevelCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        val levelCellBackgroundView: View = itemView.findViewById(R.id.level_cell_background_view)
        val itemIdLabel: StrokedTextView = itemView.findViewById(R.id.item_id_label)
        val stampView: ImageView = itemView.findViewById(R.id.stamp_view)
        val medalView: ImageView = itemView.findViewById(R.id.medal_view)
    }

    private lateinit var toolbar: Toolbar
    private lateinit var levelRecyclerView: RecyclerView
    private lateinit var stepsCourse: Course
    /**
     * These colour and text fields start as placeholders and are replaced in onCreate before the
     * adapter is attached, so binding always sees the resolved values.
     */
    private var stampResourceNameBase = ""
    private var primaryColor = Color.WHITE // dummy
    private var levelAverageScoreTitle = ""
    private var levelAverageScoreLabelTextColorGreen = Color.WHITE // dummy
    private var levelAverageScoreLabelTextColorYellow = Color.WHITE // dummy
    private var levelAverageScoreLabelTextColorRed = Color.WHITE // dummy
    private var itemBorderColorGreen = Color.WHITE // dummy
    private var itemBorderColorYellow = Color.WHITE // dummy
    private var itemBorderColorRed = Color.WHITE // dummy
    private var itemBorderColorPracticed = Color.WHITE // dummy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLevelSelectorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A fresh launch takes the course from the intent extra, and a recreated activity takes it
        // from the bundle written in onSaveInstanceState, under the same "stepsCourse" key.
        val course = if (savedInstanceState == null) {
            intent.getStringExtra("stepsCourse")
        } else {
            savedInstanceState.getString("stepsCourse")
        }
        // A null result from Course.fromString throws here, so the activity cannot run without a
        // recognised course.
        stepsCourse = Course.fromString(course)!!

        toolbar = binding.toolbar
        val toolbarTitleLabel = binding.toolbarTitle
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // course title label
        toolbarTitleLabel.text = getCourseTitle(applicationContext, stepsCourse)
        toolbarTitleLabel.textSize = getToolbarTextSize(applicationContext)
        // The built-in title is hidden because the course name is shown in the toolbar's own label
        // instead.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        levelRecyclerView = binding.levelRecyclerView
        val itemCountPerLevel = getItemCountWithCourse(stepsCourse)
        // One span per item makes each level's items fill exactly one row, under its full-span
        // title.
        levelRecyclerView.layoutManager = StaggeredGridLayoutManager(itemCountPerLevel, StaggeredGridLayoutManager.VERTICAL)

        // The when covers every course, so no fallback is needed; some courses share a base and
        // therefore share stamp images.
        stampResourceNameBase = when (stepsCourse) {
            Course.STANDARD -> "inst"
            Course.SOPRANO -> "sea2"
            Course.ALTO -> "sea"
            Course.TENOR -> "animal"
            Course.BARITONE -> "animal2"
            Course.PREP_TREBLE -> "fruit"
            Course.PREP_BASS -> "fruit"
            Course.INTRO_TREBLE -> "drink"
            Course.INTRO_BASS -> "drink"
            Course.ELEMENTARY_TREBLE -> "vehicle"
            Course.ELEMENTARY_BASS -> "vehicle"
            Course.INTERMEDIATE_TREBLE -> "hat"
            Course.INTERMEDIATE_BASS -> "hat"
            Course.ADVANCED_TREBLE -> "plant"
            Course.ADVANCED_BASS -> "plant"
            Course.MASTER_TREBLE -> "space"
            Course.MASTER_BASS -> "space"
            Course.CHORUBUNGEN_FIRST -> "activity"
            Course.CHORUBUNGEN_SECOND -> "activity"
        }
        primaryColor = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
        levelAverageScoreTitle = resources.getString(R.string.level_average_score_title_label)
        levelAverageScoreLabelTextColorGreen = ContextCompat.getColor(applicationContext, R.color.greenColor)
        levelAverageScoreLabelTextColorYellow = ContextCompat.getColor(applicationContext, R.color.yellowColor)
        levelAverageScoreLabelTextColorRed = ContextCompat.getColor(applicationContext, R.color.redColor)

        // Border colours use partial alpha, while the average score text uses the same colour
        // resources at full opacity.
        itemBorderColorGreen = getColorWithAlpha(applicationContext, R.color.greenColor, 0.7)
        itemBorderColorYellow = getColorWithAlpha(applicationContext, R.color.yellowColor, 0.9)
        itemBorderColorRed = getColorWithAlpha(applicationContext, R.color.redColor, 0.6)
        itemBorderColorPracticed = getColorWithAlpha(applicationContext, R.color.colorPrimary, 0.5)

        val levelDescriptions = mutableListOf<String>()
        for (levelId in 1..getLevelCountWithCourse(stepsCourse)) {
            // Each description is found by resource name, "level_description_" plus the course
            // value, an underscore and the level number, so one string must exist per course and
            // level.
            val descriptionStringId = resources.getIdentifier("level_description_" + stepsCourse.value + "_" + levelId, "string", packageName)
            val description = resources.getString(descriptionStringId)
            levelDescriptions.add(description)
        }

        // Descriptions are built once here; the adapter holds its own reference and does not
        // rebuild them when the data changes.
        val levelAdapter = LevelAdapter(levelDescriptions, this)
        levelRecyclerView.adapter = levelAdapter
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the course's string value, which Course.fromString reads back in onCreate after
        // recreation.
        outState.putString("stepsCourse", stepsCourse.value)
    }

    /**
     * Called when the entitlement state changes; every cell is rebound because lock styling
     * depends on isSettingEnabled().
     */
    override fun isSettingEnabledUpdated() {
        // update cell with revised color
        levelRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // reset the taking item
        SettingStore.get().initSetting(applicationContext)
        setting.stepsCourseLevelId = -1
        setting.stepsCourseItemId = -1
        setting.stepsCourseSheet = null
        // store the updated setting
        storeSetting(applicationContext)

        // refresh toolbar color
        toolbar.setBackgroundColor(getToolbarColor(applicationContext))
        // Rebinding on each resume lets scores recorded while another screen was open appear in
        // the grid.
        levelRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onLevelCellClickListener(levelId: Int, itemId: Int, levelCell: View) {
        val context: Context = this

        // animate cell background at click
        val cellBackground = levelCell.background as GradientDrawable
        // The press animation runs before the availability check, so locked cells give feedback
        // too.
        animateCellBackgroundOnClick(context, cellBackground)

        // judge item availableness and start SightSingingActivity
        val levelManager = setting.levelManager
        if (levelManager.isItemAvailableWithCourse(stepsCourse, levelId, itemId, isSettingEnabled())) {
            // The selection is stored before startActivity, so the setting already holds it when
            // SightSingingActivity starts.
            setting.stepsCourseLevelId = levelId
            setting.stepsCourseItemId = itemId
            storeSetting(applicationContext)
            val intent = Intent(context, SightSingingActivity::class.java)
            startActivity(intent)
        } else {
            if (isSettingEnabled()) {
                // if setting is enabled, explain why it's locked
                val title = resources.getString(R.string.locked_item_alert_title)
                // The message describes the previous level, e.g. a locked item in level 4 reports
                // level 3 and its pass mark, and passes 3 as both item counts and 90 as the
                // required average.
                val takenLevelId = levelId - 1
                val takenItemCount = takenLevelId
                val requiredPassMarkScore = getScorePassMarkWithCourse(stepsCourse, takenLevelId)
                val requiredItemCount = takenLevelId // same as above
                val requiredAverageScore = 90
                val message = resources.getString(R.string.locked_item_alert_content, takenItemCount, takenLevelId, requiredPassMarkScore, requiredItemCount, requiredAverageScore)
                displayAlertDialog(context, title, message)
            } else {
                // if setting is disabled, explain what user need to do
                val title = resources.getString(R.string.setting_required_alert_title)
                val message = resources.getString(R.string.setting_required_alert_content_steps_course)
                displayAlertDialog(context, title, message)
            }
        }
        // animate cell background after click
        val cellBackgroundAfterClick = levelCell.background as GradientDrawable
        animateCellBackgroundAfterClick(context, cellBackgroundAfterClick)
    }
}

/**
 * View type ids returned by getItemViewType and checked in onCreateViewHolder and onBindViewHolder
 * to choose the holder class.
 */
private const val TYPE_LEVEL_TITLE = 0
private const val TYPE_LEVEL_CELL = 1
private const val BUNDLE_KEY_STEPS_COURSE = "stepsCourse"
private const val LEVEL_DESCRIPTION_STRING_ID_BASE = "level_description_"
