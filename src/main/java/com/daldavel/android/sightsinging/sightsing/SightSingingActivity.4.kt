package com.daldavel.android.sightsinging.sightsing

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.daldavel.android.sightsinging.Accidental
import com.daldavel.android.sightsinging.Beam
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.NoteType
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.Stem
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.Tie
import com.daldavel.android.sightsinging.Tuplet
import com.daldavel.android.sightsinging.convertPitchToLetterNotation
import com.daldavel.android.sightsinging.database.SightSingingRepository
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
import com.daldavel.android.sightsinging.setSampleRate
import com.daldavel.android.sightsinging.setupRecordedAttempt
import com.daldavel.android.sightsinging.setting
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.max
import org.jalvotec.android.io.AudioParameters
import org.jalvotec.android.service.PdService
import org.jalvotec.core.PdBase
import org.jalvotec.core.utils.IoUtils
import org.jalvotec.core.utils.PdDispatcher

class SightSingingActivity : EntitlementObserveActivity(),
    TempoPickerFragment.Callbacks,
    RateMainFragment.Callbacks,
    AskForRatingFragment.Callbacks,
    AskForFeedbackFragment.Callbacks,
    KeyPickerFragment.Callbacks,
    SwipeGestureListener.Receiver,
    DiagnosticReportFragment.Callbacks,
    DiagnosticStepTransitionFragment.Callbacks,
    MinorScalePickerFragment.Callbacks {

    lateinit var binding: ActivityMainBinding

    var syllableHidden: Boolean = false

    private var pdService: PdService? = null
    /**
     * Guards pdService and patchHandle across startAudio, stopAudio and cleanupPd. The monitor is
     * reentrant, so the nested stopAudio call in cleanupPd does not block.
     */
    private val lock = Object()

    private val pdDispatcher = object : PdDispatcher() {
        // Discards Pd print output.
        override fun print(s: String) {
        }
    }
    /**
     * A value of 0 means no patch is open. startAudio loads the patch only while it is 0, and
     * cleanupPd resets it to 0.
     */
    private var patchHandle = 0
    private var sampleRate = 44100

    private var startNoteIndex: Int = 0
    private lateinit var notes: List<Note>
    private var initialNoteIndexesForBars: MutableList<Int> = mutableListOf()
    private var targetPitchInPeriod: MutableList<Double> = mutableListOf()
    private var actualPitchValueInPeriod: MutableList<Double> = mutableListOf()
    private var resultedPitchValuesForHalfNoteInPeriod: MutableMap<Int, MutableList<Double>> = mutableMapOf()
    private var rawPitchData: MutableList<Double> = mutableListOf()
    /**
     * Held as a Double because near misses add 0.5.
     */
    private var correctNoteCount = 0.0
    private var totalNoteCount = 0
    private var goodOctaveIndicator: Int = 0
    private var badOctaveIndicatorOneAbove: Int = 0
    private var badOctaveIndicatorTwoAbove: Int = 0
    private var badOctaveIndicatorOneBelow: Int = 0
    private var badOctaveIndicatorTwoBelow: Int = 0
    internal lateinit var scoreContainerView: ScoreContainerView
    private lateinit var scoreLabel: TextView
    private lateinit var medalImage: ImageView
    private lateinit var key: Key

    private var sightSingingHandler = Handler(Looper.getMainLooper())
    private var playingHandler = Handler(Looper.getMainLooper())
    private var heartBeatHandler = Handler(Looper.getMainLooper())
    private var playHeartBeatHandler = Handler(Looper.getMainLooper())

    private var playButtonAvailable = true

    private var isTonal = true

    private val sightSingingRepository = SightSingingRepository.get()

    private fun isRecordingAudioPermitted(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    private fun initPdService() {
        // PdService is bound on a background thread, and BIND_AUTO_CREATE creates the service if
        // it is not running.
        thread(start = true) {
            bindService(Intent(this, PdService::class.java), pdConnection, BIND_AUTO_CREATE)
        }
    }

    internal fun showNotificationEffects(view: View) {
        // Two pulses: it grows over 400 ms, shrinks from 400 ms, grows again at 900 ms and shrinks
        // at 1300 ms.
        view.animate().scaleY(1.13f).scaleX(1.13f).setDuration(400)
        Handler(Looper.getMainLooper()).postDelayed({
            view.animate().scaleY(1f).scaleX(1f).setDuration(500)
        }, 400)
        Handler(Looper.getMainLooper()).postDelayed({
            view.animate().scaleY(1.13f).scaleX(1.13f).setDuration(400)
        }, 900)
        Handler(Looper.getMainLooper()).postDelayed({
            view.animate().scaleY(1f).scaleX(1f).setDuration(500)
        }, 1300)
    }

    /**
     * Grades one sung note against notes[noteIndex]. An exact pitch match earns 1, a miss within
     * one semitone earns 0.5, and anything else earns nothing. For example, a target of 60 sung as
     * 61 adds 0.5.
     */
    private fun renderFeedback(noteIndex: Int, resultedPitchValue: Double, resultedPitchValuesForHalfNote: List<Double>?) {
        val targetNote = notes.get(noteIndex)
        val targetPitch = targetNote.nPitch
        if (targetPitch == resultedPitchValue) {
            correctNoteCount += 1
            scoreContainerView.renderCorrectFeedbackForNote(targetNote, noteIndex)

            // The beam is marked correct only when this closing note and every earlier non-rest
            // note in the same beam group were sung at their exact pitch. The walk stops at the
            // first note that is not BEGIN, CONTINUE or a rest.
            if (targetNote.nBeam == Beam.END) {
                var i = noteIndex - 1
                var tempNote = notes.get(i)
                var flag = true
                while (flag && i >= 0 && (tempNote.nBeam == Beam.BEGIN || tempNote.nBeam == Beam.CONTINUE || tempNote.nLetterNotation == "rest")) {
                    // i - startNoteIndex turns a score index into an index of
                    // actualPitchValueInPeriod, which starts at startNoteIndex. Rests in the beam
                    // group are skipped rather than graded.
                    if (tempNote.nLetterNotation != "rest" && actualPitchValueInPeriod[i - startNoteIndex] != tempNote.nPitch) flag = false

                    i--
                    if (i >= 0) {
                        tempNote = notes.get(i)
                    }
                }

                if (flag) {
                    scoreContainerView.renderCorrectFeedbackForBeam(noteIndex)

                    if (targetNote.nTuplet == Tuplet.STOP) {
                        scoreContainerView.renderCorrectFeedbackForTuplet(noteIndex)
                    }
                }
            }

            // A tie counts as correct only if the note it comes from was also sung exactly. The
            // size check ensures an earlier sung pitch exists in this period.
            if ((targetNote.nTie == Tie.STOP || targetNote.nTie == Tie.STOP_START) && actualPitchValueInPeriod.size > 1) {
                val previousNoteActualPitch = actualPitchValueInPeriod[noteIndex - startNoteIndex - 1]
                val previousNote = notes[noteIndex - 1]
                if (previousNoteActualPitch == previousNote.nPitch) {
                    scoreContainerView.renderCorrectFeedbackForTie(noteIndex)
                }
            }

            goodOctaveIndicator += 1
        } else {
            val diff = targetPitch - resultedPitchValue
            if (abs(diff) <= 1) {
                correctNoteCount = 0.5 + correctNoteCount
            }

            // A note of length 2.0 is drawn as two quarter notes, one for each half's detected
            // pitch. Only the second is passed true. If there are not exactly two pitches, no
            // incorrect feedback is drawn for it.
            if (targetNote.nLength.toDouble() == 2.0) {
                if (resultedPitchValuesForHalfNote != null && resultedPitchValuesForHalfNote.size == 2) {
                    var firstHalfNotePitch = resultedPitchValuesForHalfNote[0]
                    var notation = convertPitchToLetterNotation(firstHalfNotePitch, key, false)
                    var halfNote = Note(
                        notation,
                        firstHalfNotePitch.toDouble(),
                        1.0,
                        Note.preprocessPositionData(targetNote.nPosition),
                        Accidental.NONE,
                        targetNote.nBeam,
                        targetNote.nBeamSecond,
                        Stem.BLANK,
                        NoteType.QUARTER,
                        targetNote.nTie,
                        targetNote.nTuplet,
                        targetNote.nDot
                    )
                    scoreContainerView.renderIncorrectFeedbackForNote(targetNote, noteIndex, halfNote, false)
                    var secondHalfNotePitch = resultedPitchValuesForHalfNote[1]
                    notation = convertPitchToLetterNotation(secondHalfNotePitch, key, false)
                    halfNote = Note(
                        notation,
                        secondHalfNotePitch.toDouble(),
                        1.0,
                        Note.preprocessPositionData(targetNote.nPosition),
                        Accidental.NONE,
                        targetNote.nBeam,
                        targetNote.nBeamSecond,
                        Stem.BLANK,
                        NoteType.QUARTER,
                        targetNote.nTie,
                        targetNote.nTuplet,
                        targetNote.nDot
                    )
                    scoreContainerView.renderIncorrectFeedbackForNote(targetNote, noteIndex, halfNote, true)
                }
            } else {
                val notation = convertPitchToLetterNotation(resultedPitchValue, key, false)
                val actualNote = Note(
                    notation,
                    resultedPitchValue,
                    targetNote.nLength,
                    Note.preprocessPositionData(targetNote.nPosition),
                    Accidental.NONE,
                    targetNote.nBeam,
                    targetNote.nBeamSecond,
                    Stem.BLANK,
                    targetNote.nType,
                    targetNote.nTie,
                    targetNote.nTuplet,
                    targetNote.nDot
                )
                scoreContainerView.renderIncorrectFeedbackForNote(targetNote, noteIndex, actualNote, false)
            }

            // Octave tracking tests shifts of 24 before 12 and above before below. The first shift
            // that lands within 5 semitones of the target wins. For example, a target of 60 sung
            // as 84 counts as two octaves above, and sung as 72 it counts as one above. A miss of
            // fewer than 5 semitones still counts as a good octave.
            if (abs(diff) < 5) {
                goodOctaveIndicator += 1
            } else if (abs(targetPitch - (resultedPitchValue - 24)) < 5) {
                badOctaveIndicatorTwoAbove += 1
            } else if (abs(targetPitch - (resultedPitchValue - 12)) < 5) {
                badOctaveIndicatorOneAbove += 1
            } else if (abs(targetPitch - (resultedPitchValue + 12)) < 5) {
                badOctaveIndicatorOneBelow += 1
            } else if (abs(targetPitch - (resultedPitchValue + 24)) < 5) {
                badOctaveIndicatorTwoBelow += 1
            }
        }
    }

    private fun renderScoreLabel() {
        // No score is shown until at least one note has been counted.
        if (totalNoteCount > 0) {
            // The score is truncated, not rounded. For example, 9.5 of 10 gives 95.
            val score = (correctNoteCount / totalNoteCount * 100).toInt()
            // Steps-course mode awards the medal at 95 or more. Other modes need every note exact,
            // because a half-credit total such as 9.5 of 10 truncates to 9.
            if (setting.inStepsCourseMode()) {
                if (score >= 95) {
                    earnMedal()
                }
            } else {
                if (correctNoteCount.toInt() == totalNoteCount) {
                    earnMedal()
                }
            }
            val color = when {
                score >= 80 -> ContextCompat.getColor(applicationContext, R.color.greenColor)
                score >= 40 -> ContextCompat.getColor(applicationContext, R.color.yellowColor)
                else -> ContextCompat.getColor(applicationContext, R.color.redColor)
            }
            scoreLabel.setTextColor(color)
            scoreLabel.text = resources.getString(R.string.score_rendering, score)
        }
    }

    private fun clearScoreLabel() {
        scoreLabel.text = ""
        medalImage.visibility = View.INVISIBLE
    }

    private fun earnMedal() {
        medalImage.visibility = View.VISIBLE
    }

    private fun initPd() {
        try {
            // Clears any earlier Pd state before the receiver and the "pitch" listener are
            // attached. Any failure here ends the activity.
            PdBase.release()
            PdBase.setReceiver(pdDispatcher)
            pdDispatcher.addListener("pitch", pdListener)

            startAudio()
        } catch (e: Exception) {
            Log.e("PD in SightSinging", e.toString())
            finish()
        }
    }

    private fun startAudio() {
        synchronized(lock) {
            // Does nothing until the service has been bound.
            if (null == pdService) return

            // The order of attempts is stereo input, then mono input, then output only. With no
            // output at all the activity finishes.
            val inputsAvailable = initAudio(2, 2) || initAudio(1, 2)  // stereo vs mono input
            if (!inputsAvailable) {
                val success = initAudio(0, 2)
                if (!success) {
                    Log.e("PD in SightSinging", "Unable to initialize audio interface")
                    finish()
                    return
                } else {
                    Log.w("PD in SightSinging", "No audio input available")
                }
            }
            if (0 == patchHandle) {
                try {
                    patchHandle = loadPatch()
                } catch (e: IOException) {
                    Log.e("PD in SightSinging", e.toString())
                    finish()
                    return
                }
                // After the first patch load, the thread holding lock waits one second before
                // audio is started.
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    // ignore
                }
            }
            val title = getString(R.string.app_title)
            pdService?.startAudio(
                Intent(this, SightSingingActivity::class.java), R.drawable.note_eighth,
                title, getString(R.string.return_to_app_text, title)
            )
        }
    }

    private fun initAudio(nIn: Int, nOut: Int): Boolean {
        try {
            AudioParameters.init(this)
            // This uses the larger of the first rate the device can record in mono 16-bit and the
            // rate suggested by Pd. For example, 44100 and 48000 give 48000. Only an IOException
            // makes this return false.
            sampleRate = max(getMinSampleRate(), AudioParameters.suggestSampleRate())
            pdService?.initAudio(sampleRate, nIn, nOut, 10.0f)
        } catch (e: IOException) {
            Log.e("PD in SightSinging", e.toString())
            return false
        }
        return true
    }

    private fun getMinSampleRate(): Int {
        val sampleRates = listOf(44100, 48000)
        for (sampleRate in sampleRates) {
            // getMinBufferSize returns a negative error code for unsupported parameters, so only a
            // positive size marks a rate as usable.
            if (AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0) {
                return sampleRate
            }
        }
        // If neither rate reports a usable buffer size, this falls back to 44100.
        return 44100
    }

    @Throws(IOException::class)
    private fun loadPatch(): Int {
        val dir = filesDir
        // Passing true overwrites files already extracted into filesDir.
        IoUtils.extractZipResource(resources.openRawResource(R.raw.pure_data), dir, true)
        val examplePatch = File(dir, "pitch_handler.pd")

        val pHandle = PdBase.openPatch(examplePatch.absolutePath)
        PdBase.sendBang("autooff")
        // This relies on sampleRate having already been set by initAudio, which startAudio always
        // runs before loadPatch.
        setSampleRate(sampleRate)

        setupRecordedAttempt()

        return pHandle
    }

    private fun stopAudio() {
        synchronized(lock) {
            pdService?.stopAudio()
        }
    }

    private fun cleanupPd() {
        synchronized(lock) {
            stopAudio()
            if (0 != patchHandle) {
                PdBase.closePatch(patchHandle)
                patchHandle = 0
            }
            pdDispatcher.release()
            PdBase.release()
            try {
                // unbindService throws IllegalArgumentException when the service is not bound.
                // pdService is cleared only in that case.
                unbindService(pdConnection)
            } catch (e: IllegalArgumentException) {
                // already unbound
                pdService = null
            }
        }
    }
}
