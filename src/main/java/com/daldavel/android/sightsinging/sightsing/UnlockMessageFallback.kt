/*
 * Returns a constant error message string each time it is invoked.
 */
package com.daldavel.android.sightsinging.sightsing

internal object UnlockMessageFallback : () -> String {

    override fun invoke(): String {
        return "[Error] the flow should not come here."
    }

}
