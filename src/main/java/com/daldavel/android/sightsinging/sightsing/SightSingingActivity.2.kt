package com.daldavel.android.sightsinging.sightsing

import android.Manifest
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView
import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.database.flaggedsheets.FlaggedSheet
import com.daldavel.android.sightsinging.databinding.ActivityMainBinding
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.scorecontainer.ScoreContainerView
import com.google.android.play.core.review.ReviewManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.jalvotec.android.service.PdService
import org.jalvotec.android.utils.PdUiDispatcher

/**
 * The activity implements the callbacks of the picker, rating and diagnostic fragments and the
 * swipe receiver, so each of them can report back to it.
 */
class SightSingingActivity : EntitlementObserveActivity(),
    TempoPickerFragment.Callbacks, RateMainFragment.Callbacks, AskForRatingFragment.Callbacks,
    AskForFeedbackFragment.Callbacks, KeyPickerFragment.Callbacks, SwipeGestureListener.Receiver,
    DiagnosticReportFragment.Callbacks, DiagnosticStepTransitionFragment.Callbacks,
    MinorScalePickerFragment.Callbacks {

    // Pure Data related
    private lateinit var pdService: PdService
    /**
     * Passed when binding to PdService; onServiceConnected runs once the binder arrives.
     */
    private val pdConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast fails on a null binder or one that is not a PdService.PdBinder; pdService
            // is set before the permission check so it is available on both branches.
            pdService = (service as PdService.PdBinder).service
            // Pd is initialized here only when recording is already permitted; otherwise this call
            // only asks for RECORD_AUDIO, with request code 0.
            if (!isRecordingAudioPermitted()) {
                ActivityCompat.requestPermissions(
                    this@SightSingingActivity,
                    arrayOf<String>(Manifest.permission.RECORD_AUDIO),
                    0
                )
            } else {
                initPd()
            }
        }

        // Left empty, so pdService keeps pointing at the last bound service after a disconnect.
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * An anonymous subclass of PdUiDispatcher that overrides nothing.
     */
    private val pdDispatcher = object : PdUiDispatcher() {}

    /**
     * These menu items stay null until the options menu exists and they are assigned, so every
     * access has to allow for null.
     */
    private var scoreImageButton: MenuItem? = null
    private var scaleView: MenuItem? = null
    private var commentaryButton: MenuItem? = null
    private var reportButton: MenuItem? = null
    private var settingButton: MenuItem? = null

    private var savedIndicatorBarIndex = 0

    private var currentNoteIndex = 0
    /**
     * Null until a key is assigned.
     */
    private var key: Key? = null

    private var flagSwitch: SwitchCompat? = null

    /**
     * Public so other classes can read or replace it; null means there is no new report.
     */
    var newDiagnosticReport: DiagnosticReport? = null

    // popups
    private var dialogToBeDisplayed: String? = null

    private var accumulatedTimeReceiveFloat = 0.0
    private var allowedHigherOctave = 0
    private var allowedLowerOctave = 0
    private var badOctaveIndicatorOneAbove = 0
    private var badOctaveIndicatorOneBelow = 0
    private var badOctaveIndicatorTwoAbove = 0
    private var badOctaveIndicatorTwoBelow = 0
    /**
     * lateinit: reading these before assignment throws UninitializedPropertyAccessException rather
     * than returning null.
     */
    lateinit var binding: ActivityMainBinding
    private var commentaryButtonAvailable = false
    private var correctNoteCount = 0.0
    private var cutoffBarsCount = 0
    private var cutoffNotesCount = 0
    private var flagSwitchImage: ImageView? = null
    /**
     * Null when no sheet has been recorded for this case.
     */
    private var flaggedSheetAddedUnderNonFlaggedMode: FlaggedSheet? = null
    private var forceNewScore = false
    private var goodOctaveIndicator = 0
    private var gradeNotStoredLabel: TextView? = null
    private var heartBeatHandlerCounter = 0
    private var inPlaying = false
    private var inSightSinging = false
    private var initialWaitingTime = 0.0
    private var instrumentShiftIndicator: TextView? = null
    private var isFlagged = false
    private var keyLabel1: TextView? = null
    private var keyLabel2: TextView? = null
    private var keyLabelHidden = false
    private var lastRecordingStartTime = 0.0
    private var levelAverageScoreLabel: TextView? = null
    private var levelAverageScoreTitleLabel: TextView? = null
    lateinit var levelInfoContainer: LinearLayout
    lateinit var levelLabel: TextView
    private var levelPassMarkScoreTitleLabel: TextView? = null
    private var medalImage: ImageView? = null
    private var menu: Menu? = null
    private var micImage: ImageView? = null
    private var micSeekBar: SeekBar? = null
    private var minorScaleContainerView: View? = null
    private var minorScaleEditButton: Button? = null
    private var minorScaleLabel: TextView? = null
    private var modeControl: RadioGroup? = null
    private var nextButton: Button? = null
    private var nextItemButton: ImageButton? = null
    /**
     * Null until a note list is assigned.
     */
    private var notes: List<Note>? = null
    lateinit var octaveHigherControl: RadioGroup
    lateinit var octaveLowerControl: RadioGroup
    private var patchHandle = 0
    private var playButton: Button? = null
    private var prevItemButton: ImageButton? = null
    private var resetButton: Button? = null
    private var reviewManager: ReviewManager? = null
    private var sameFlaggedStatus = false
    private var scaleSwitch: SwitchCompat? = null
    lateinit var scoreContainerView: ScoreContainerView
    private var scoreLabel: TextView? = null
    private var scoreLabelRendered = false
    private var secondPerQuarterNote = 0.0
    private var sightSingingHandlerCounter = 0
    private var startButton: Button? = null
    private var startNoteIndex = 0
    private var swipeGestureDetector: GestureDetectorCompat? = null
    private var syllableHidden = false
    private var systemClockStartTime = 0L
    lateinit var tempoContainerView: View
    private var tempoEditButton: Button? = null
    private var tempoLabel: TextView? = null
    private var todayCountText: TextView? = null
    private var todaysTrainingRecyclerView: RecyclerView? = null
    private var tonicButton: Button? = null
    private var toolbar: Toolbar? = null
    private var toolbarTitle: TextView? = null
    private var totalNoteCount = 0
    private var transposeButton: Button? = null
    private var waitingTimeGap = 0.0
    /**
     * A private monitor object, so code outside this class cannot synchronize on it.
     */
    private val lock = Any()
    /**
     * A single worker thread, so submitted tasks run one at a time in submission order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
}
