// Stand-in for libpd's PdListener: what a PdDispatcher calls with the floats a patch sends to a
// receiver name; Adapter ignores them unless overridden.
package org.puredata.core

interface PdListener {
    fun receiveFloat(source: String?, x: Float)

    open class Adapter : PdListener {
        override fun receiveFloat(source: String?, x: Float) {
        }
    }
}
