/*
 * Pure Data UI dispatcher that forwards patch print output to the info log.
 */
package com.daldavel.android.sightsinging.sightsing

import android.util.Log
import org.puredata.android.utils.PdUiDispatcher

internal class SightSingingPdDispatcher : PdUiDispatcher() {
    override fun print(s: String) {
        Log.i("PD in SightSinging", s)
    }
}
