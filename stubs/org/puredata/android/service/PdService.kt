// Stand-in for libpd's PdService: the bound service that runs Pd's audio. No audio runs: initAudio
// only refuses impossible settings (IOException), startAudio/stopAudio set isRunning, and no
// notification is shown. Pitch and sound go through the PdBase stand-in.
package org.puredata.android.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import java.io.IOException

class PdService : Service() {

    inner class PdBinder : Binder() {
        val service: PdService get() = this@PdService
    }

    private val binder = PdBinder()

    var isRunning = false
        private set

    override fun onBind(intent: Intent?): IBinder = binder

    @Throws(IOException::class)
    fun initAudio(sampleRate: Int, inChannels: Int, outChannels: Int, bufferSizeMillis: Float) {
        if (sampleRate <= 0 || inChannels < 0 || outChannels < 0 || bufferSizeMillis <= 0f) {
            throw IOException("Bad audio parameters: $sampleRate Hz, $inChannels in, $outChannels out, $bufferSizeMillis ms")
        }
    }

    fun startAudio(intent: Intent, icon: Int, title: String, description: String) {
        isRunning = true
    }

    fun stopAudio() {
        isRunning = false
    }
}
