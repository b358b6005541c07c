// Stand-in for libpd's PdBase (the Pure Data engine): no audio engine
// runs. Patches are only checked to exist and given handles. While a patch is open, every bang
// and float sent is appended to sentMessages (receiver name, value; null for a bang) - this list
// is the stand-in's speaker - and each "getpitch" bang is answered at once on the receiver
// "pitch" with the MIDI pitch the stand-in microphone hears: microphone(SystemClock.uptimeMillis()),
// a function a run or a test sets (setMicrophonePitch(p) for a steady pitch). 0 or less is silence,
// the default. The answer goes through the dispatcher given to setReceiver (a PdUiDispatcher
// delivers it on the main looper). With no patch open, messages return -1 and go nowhere.
package org.puredata.core

import android.os.SystemClock
import org.puredata.core.utils.PdDispatcher
import java.io.File
import java.io.FileNotFoundException

object PdBase {

    /** The pitch heard at a given uptime in ms (Robolectric's clock in tests); 0 or less is silence. */
    @Volatile
    var microphone: (uptimeMillis: Long) -> Float = { 0f }

    /** Everything sent to an open patch, in order: (receiver, value), value null for a bang. */
    val sentMessages: MutableList<Pair<String, Float?>> = mutableListOf()

    private var receiver: PdDispatcher? = null
    private val openPatches = mutableMapOf<Int, File>()
    private var nextHandle = 1

    @JvmStatic
    fun setMicrophonePitch(pitch: Float) {
        microphone = { pitch }
    }

    @JvmStatic
    @Synchronized
    fun setReceiver(receiver: PdDispatcher?) {
        this.receiver = receiver
    }

    @JvmStatic
    @Synchronized
    fun openPatch(path: String): Int {
        val file = File(path)
        if (!file.isFile) throw FileNotFoundException(path)
        openPatches[nextHandle] = file
        return nextHandle++
    }

    @JvmStatic
    @Synchronized
    fun closePatch(handle: Int) {
        openPatches.remove(handle)
    }

    @JvmStatic
    fun sendBang(recv: String): Int {
        val answerTo = synchronized(this) {
            if (openPatches.isEmpty()) return -1
            sentMessages.add(recv to null)
            if (recv == "getpitch") receiver else null
        }
        answerTo?.receiveFloat("pitch", microphone(SystemClock.uptimeMillis()))
        return 0
    }

    @JvmStatic
    @Synchronized
    fun sendFloat(recv: String, x: Float): Int {
        if (openPatches.isEmpty()) return -1
        sentMessages.add(recv to x)
        return 0
    }

    /** Closes every patch and drops the receiver; sentMessages is kept for whoever reads it. */
    @JvmStatic
    @Synchronized
    fun release() {
        openPatches.clear()
        receiver = null
    }
}
