/*
 * Pulses both octave controls via showNotificationEffects; pdListener passes it as the octave
 * alert's closing action.
 */
package com.daldavel.android.sightsinging.sightsing

internal class ReceiveFloatShowEffects(
        private val activity: SightSingingActivity
) : () -> Unit {

    override fun invoke() {
        activity.showNotificationEffects(activity.octaveHigherControl)
        activity.showNotificationEffects(activity.octaveLowerControl)
    }

}
