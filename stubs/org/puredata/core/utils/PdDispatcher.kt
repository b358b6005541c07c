// Stand-in for libpd's PdDispatcher: passes each float PdBase sends to a receiver name on to the
// listeners added for that name, on the calling thread; print is the patch's print output.
package org.puredata.core.utils

import org.puredata.core.PdListener

abstract class PdDispatcher {

    private val listeners = mutableMapOf<String, MutableSet<PdListener>>()

    abstract fun print(s: String)

    @Synchronized
    fun addListener(source: String, listener: PdListener) {
        listeners.getOrPut(source) { linkedSetOf() }.add(listener)
    }

    @Synchronized
    fun release() {
        listeners.clear()
    }

    open fun receiveFloat(source: String, x: Float) {
        val targets = synchronized(this) { listeners[source]?.toList() }.orEmpty()
        targets.forEach { it.receiveFloat(source, x) }
    }
}
