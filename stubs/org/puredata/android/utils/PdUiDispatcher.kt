// Stand-in for libpd's PdUiDispatcher: a PdDispatcher that delivers to its listeners on the main
// (UI) thread, posted to the main looper, and logs the patch's print output.
package org.puredata.android.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import org.puredata.core.utils.PdDispatcher

open class PdUiDispatcher : PdDispatcher() {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun print(s: String) {
        Log.i("PdUiDispatcher", s)
    }

    override fun receiveFloat(source: String, x: Float) {
        mainHandler.post { super.receiveFloat(source, x) }
    }
}
