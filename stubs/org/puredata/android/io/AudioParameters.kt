// Stand-in for libpd's AudioParameters: suggests the device's output sample rate, as AudioManager
// reports it, or 44100 when it reports none.
package org.puredata.android.io

import android.content.Context
import android.media.AudioManager

object AudioParameters {

    private var sampleRate = 44100

    @JvmStatic
    fun init(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)?.toIntOrNull() ?: 44100
    }

    @JvmStatic
    fun suggestSampleRate(): Int = sampleRate
}
