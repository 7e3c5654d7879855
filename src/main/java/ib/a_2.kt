/*
 * Overrides b_2's hook a so that the second throwable is attached to the first as a suppressed
 * exception.
 */
package ib

import hb.b_2

open class a_2 : b_2() {
    override fun a(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
