/*
 * Shows the sight-singing courses as a single-column list with divider rows, and opens the level
 * selector for a tapped course. CourseAdapter uses fixed position tables to decide whether each
 * position is a divider or a Course. It fills each course cell with progress counts read from the
 * shared setting's level manager. A tap goes through the CourseCellClickListener interface back to
 * the activity, which saves the chosen course in setting and starts LevelSelectorActivity. On each
 * resume the stored course is cleared and every row is rebound, and when launched with featured
 * positions the list scrolls to them and flashes their cells.
 */
package com.daldavel.android.sightsinging.steps

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.daldavel.android.sightsinging.BaseActivity
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.ActivityCourseSelectorBinding
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.getToolbarColor
import com.daldavel.android.sightsinging.getToolbarTextSize
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.setting.SettingStore
import com.daldavel.android.sightsinging.showFlashEffect
import com.daldavel.android.sightsinging.storeSetting

/**
 * Intent extra key for an int array of adapter positions to scroll to and flash when this screen
 * first opens.
 */
const val INTENT_EXTRA_FEATURED_INDEXES = "featuredIndexes"
/**
 * View type values returned by getItemViewType; onCreateViewHolder and onBindViewHolder treat any
 * value other than TYPE_COURSE_CELL as a divider.
 */
private const val TYPE_COURSE_CELL = 0
private const val TYPE_SECTION_DIVIDER = 1

class CourseSelectorActivity : BaseActivity(), CourseCellClickListener {
    private lateinit var binding: ActivityCourseSelectorBinding
    private lateinit var toolbar: Toolbar
    private lateinit var courseRecyclerView: RecyclerView
    /**
     * Text size given to each course title; set in onCreate and read in onBindViewHolder.
     */
    private var titleTextViewFontSize = 14.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCourseSelectorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolbar = binding.toolbar
        val toolbarTitle = binding.toolbarTitle

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbarTitle.text = getString(R.string.course_selector_section_name)
        toolbarTitle.textSize = getToolbarTextSize(applicationContext)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        courseRecyclerView = binding.courseRecyclerView
        // A single span, so the staggered grid lays rows out one per line.
        courseRecyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        val adapter = CourseAdapter(this)
        courseRecyclerView.adapter = adapter

        val language = getLanguage(applicationContext)
        titleTextViewFontSize = if (language == "ja") 14.0f else 14.0f

        // featuredCourseIndexes
        if (savedInstanceState == null) {
            // Runs only on a fresh start, not when the activity is recreated from saved state, so
            // the scroll and flash are not replayed; an empty array would make last() throw.
            intent.getIntArrayExtra(INTENT_EXTRA_FEATURED_INDEXES)?.let { indexes ->
                Handler(Looper.getMainLooper()).postDelayed({
                    // Runs one second after onCreate and scrolls toward the last featured
                    // position; the flash is posted one further second later.
                    courseRecyclerView.smoothScrollToPosition(indexes.last())
                    Handler(Looper.getMainLooper()).postDelayed({
                        for (index in indexes) {
                            val holder =
                                courseRecyclerView.findViewHolderForAdapterPosition(index) as? CourseCellHolder
                            // findViewHolderForAdapterPosition returns null for rows that are not
                            // currently laid out, so only featured cells on screen flash.
                            holder?.let {
                                showFlashEffect(this, it.courseCell.background as GradientDrawable)
                            }
                        }
                    }, 1_000)
                }, 1_000)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Reinitialises the shared setting, then clears the chosen course and stores it, so no
        // course stays selected while this list is showing.
        SettingStore.get().initSetting(applicationContext)
        setting.stepsCourse = null
        storeSetting(applicationContext)

        toolbar.setBackgroundColor(getToolbarColor(applicationContext))
        // Rebinds every row so green counts and trophies reflect progress made on the level
        // screens.
        courseRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Called by CourseAdapter when a course cell is tapped. The course is saved to setting and
     * stored before LevelSelectorActivity starts, and is also passed as course.value in the
     * stepsCourse extra. startActivity does not wait for the new screen, so the after-click
     * animation is started right after the launch request.
     */
    override fun onCourseCellClickListener(course: Course, courseCell: ConstraintLayout) {
        animateCellBackgroundOnClick(this, courseCell.background as GradientDrawable)

        setting.stepsCourse = course
        storeSetting(applicationContext)
        startActivity(
            Intent(this, LevelSelectorActivity::class.java).apply {
                putExtra("stepsCourse", course.value)
            })

        animateCellBackgroundAfterClick(this, courseCell.background as GradientDrawable)
    }

    /**
     * Looks up the child views of one course cell once, when the holder is created, so binding
     * reuses them.
     */
    private class CourseCellHolder(view: View): RecyclerView.ViewHolder(view) {
        val courseCell: ConstraintLayout = itemView.findViewById(R.id.course_cell)
        val titleTextView: TextView = itemView.findViewById(R.id.course_title)
        val newMarker: ImageView = itemView.findViewById(R.id.new_marker)
        val greenItemCountLabel: TextView = itemView.findViewById(R.id.green_item_count_label)
        val totalScoreCountLabel: TextView = itemView.findViewById(R.id.total_score_count_label)
        val trophyView: ImageView = itemView.findViewById(R.id.trophy_view)
    }

    /**
     * Holds a divider row, which has no data to bind.
     */
    private class SectionDividerHolder(view: View): RecyclerView.ViewHolder(view)

    /**
     * The listener passed in is the activity itself. Being inner lets the adapter use the
     * activity's layoutInflater, applicationContext, getString and titleTextViewFontSize.
     */
    private inner class CourseAdapter(val courseCellClickListener: CourseCellClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Anything other than TYPE_COURSE_CELL counts as a divider.
            val isDivider = (when (viewType) {
                TYPE_COURSE_CELL -> TYPE_COURSE_CELL
                else -> TYPE_SECTION_DIVIDER
            }) == TYPE_SECTION_DIVIDER

            return when (isDivider) {
                false -> {
                    val courseCellView = layoutInflater.inflate(
                        R.layout.course_selector_cell, parent, false)
                    (courseCellView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.let {
                        // Course cells span all columns when their layout params are
                        // staggered-grid params; any other params are left unchanged.
                        it.isFullSpan = true
                    }
                    CourseCellHolder(courseCellView)
                }
                true -> {
                    val sectionDividerView = layoutInflater.inflate(
                        R.layout.course_selector_divider, parent, false)
                    SectionDividerHolder(sectionDividerView)
                }
            }
        }

        override fun getItemCount(): Int {
            // One row per Course plus three divider rows at positions 1, 14 and 17;
            // getCourseFromPosition maps only positions 0 to 21, so binding any higher position
            // throws.
            return Course.values().size + 3
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = getItemViewType(position)
            val isDivider = (when (itemViewType) {
                TYPE_COURSE_CELL -> TYPE_COURSE_CELL
                else -> TYPE_SECTION_DIVIDER
            }) == TYPE_SECTION_DIVIDER

            when (isDivider) {
                false -> {
                    val courseCellHolder = holder as CourseCellHolder
                    val cellBackgroundDrawable = courseCellHolder.courseCell.background as GradientDrawable
                    // Resets the background colour on every bind because this GradientDrawable is
                    // the one handed to the click animations and the flash effect, and recycled
                    // cells reuse it.
                    cellBackgroundDrawable.setColor(ContextCompat.getColor(applicationContext, R.color.backgroundColor))

                    val course = getCourseFromPosition(position)
                    courseCellHolder.titleTextView.text = getCourseTitle(applicationContext, course)
                    courseCellHolder.titleTextView.textSize = titleTextViewFontSize
                    courseCellHolder.newMarker.visibility = View.INVISIBLE

                    val levelManager = setting.levelManager
                    val finishedItemCount = levelManager.getTotalGreenItemCountWithCourse(course)
                    val totalItemCount = levelManager.getTotalItemCountWithCourse(course)
                    courseCellHolder.greenItemCountLabel.text = "$finishedItemCount"
                    courseCellHolder.totalScoreCountLabel.text = getString(R.string.total_score_count_label, totalItemCount)
                    // The trophy shows only when the green count equals the total, e.g. 12 of 12;
                    // a course with 0 of 0 items also shows it.
                    courseCellHolder.trophyView.visibility = when (finishedItemCount == totalItemCount) {
                        true -> View.VISIBLE
                        false -> View.INVISIBLE
                    }

                    // Set on each bind so a recycled cell reports the course of its current
                    // position, not the one it showed before.
                    courseCellHolder.courseCell.setOnClickListener {
                        courseCellClickListener.onCourseCellClickListener(course, holder.courseCell)
                    }
                }
                true -> {
                    val sectionDividerHolder = holder as SectionDividerHolder
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                // These positions must stay out of getCourseFromPosition's table and match the
                // three extra rows counted in getItemCount.
                1, 14, 17 -> TYPE_SECTION_DIVIDER
                else -> TYPE_COURSE_CELL
            }
        }

        /**
         * Fixed position-to-course table that skips the divider positions; e.g. position 15, the
         * row after the divider at 14, gives CHORUBUNGEN_FIRST. Any position not listed throws
         * IllegalStateException.
         */
        private fun getCourseFromPosition(position: Int): Course {
            return when (position) {
                0 ->  Course.STANDARD
                2 ->  Course.PREP_TREBLE
                3 ->  Course.PREP_BASS
                4 ->  Course.INTRO_TREBLE
                5 ->  Course.INTRO_BASS
                6 ->  Course.ELEMENTARY_TREBLE
                7 ->  Course.ELEMENTARY_BASS
                8 ->  Course.INTERMEDIATE_TREBLE
                9 ->  Course.INTERMEDIATE_BASS
                10 -> Course.ADVANCED_TREBLE
                11 -> Course.ADVANCED_BASS
                12 -> Course.MASTER_TREBLE
                13 -> Course.MASTER_BASS
                15 -> Course.CHORUBUNGEN_FIRST
                16 -> Course.CHORUBUNGEN_SECOND
                18 -> Course.SOPRANO
                19 -> Course.ALTO
                20 -> Course.TENOR
                21 -> Course.BARITONE
                else -> throw IllegalStateException("Failed to find a course with the position, $position")
            }
        }
    }
}
