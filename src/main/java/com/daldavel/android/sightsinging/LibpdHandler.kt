/*
 * Sends control messages to a Pure Data patch through PdBase, reading the shared setting for
 * tempo, transposition, sound and volumes. playNote sets a channel's length, MIDI pitch and
 * instrument receivers and then bangs its trigger. Recording and playback use start and stop
 * bangs, and stopRecorder posts setup of the recorded attempt two seconds later on the main
 * thread.
 */
package com.daldavel.android.sightsinging

import android.os.Handler
import android.os.Looper
import org.puredata.core.PdBase

fun playNote(note: Note, channel: String) {
    val setting = setting

    val secondsPerQuarterNote = setting.secondPerQuarterNote // need to use * 1000 as PD perform writeable patch as millisecond unit
    // Octaves add 12 semitones each: pitch 60 with octaveAdjustment 1 and an instrument offset of
    // 0 gives 72.
    val alternativePitch = note.nPitch + setting.octaveAdjustment.toDouble() * 12 + getInstrumentInt(setting.instrumentAdjustment)
    // nLength is in quarter notes; at 0.5 s per quarter, a length of 2 gives 1000 ms.
    val length = note.nLength * secondsPerQuarterNote * 1000

    PdBase.sendFloat("length$channel", length.toFloat())
    PdBase.sendFloat("midinote$channel", alternativePitch.toFloat())
    PdBase.sendFloat("inst$channel", getInstSound(setting.tuningStandard, setting.playbackSound).value.toFloat())
    // The trigger bang comes after the three values so the note fires with them already set.
    PdBase.sendBang("trigger$channel")
}

fun getInstSound(tuningStandard: TuningStandard, playbackSound: PlaybackSound): InstSound {
    // Each tuning and sound pair maps to one InstSound.
    return when (tuningStandard) {
        TuningStandard.HZ_440 -> when (playbackSound) {
            PlaybackSound.PIANO_1 -> InstSound.PIANO1_440HZ
            PlaybackSound.PIANO_2 -> InstSound.PIANO2_440HZ
        }
        TuningStandard.HZ_442 -> when (playbackSound) {
            PlaybackSound.PIANO_1 -> InstSound.PIANO1_442HZ
            PlaybackSound.PIANO_2 -> InstSound.PIANO2_442HZ
        }
    }
}

fun setHeartbeatVolume() {
    val heartbeatVolume: Float = setting.heartbeatVolume * 4f
    PdBase.sendFloat("set-heartbeat-volume", heartbeatVolume)
}

fun playHeartbeat(mode: String) {
    PdBase.sendBang(mode)
}

fun setSampleRate(sampleRate: Int) {
    // The rate goes in thousands, e.g. 44100 becomes 44.1.
    PdBase.sendFloat("sample-rate", sampleRate / 1000f)
}

fun startRecorder() {
    PdBase.sendBang("start-recorder")
}

fun stopRecorder() {
    PdBase.sendBang("stop-recorder")
    Handler(Looper.getMainLooper()).postDelayed({
        setupRecordedAttempt()
    }, 2000)
}

fun setupRecordedAttempt() {
    PdBase.sendBang("setup-recorded-attempt")
}

fun startPlayer(playStartTime: Float) {
    PdBase.sendFloat("volume", 5f * setting.micVolume) // play back
    PdBase.sendFloat("start-time", playStartTime)
    PdBase.sendBang("start-player")
}

fun stopPlayer() {
    PdBase.sendBang("stop-player")
}

fun festivalSound() {
    val festivalVolume: Float = 0.25f // can't adjust from setting
    PdBase.sendFloat("set-festival-volume", festivalVolume)
    PdBase.sendBang("festival-short")
}

fun completedSound() {
    val completedVolume: Float = 0.25f // can't adjust from setting
    PdBase.sendFloat("set-completed-volume", completedVolume)
    PdBase.sendBang("completed")
}
