/*
 * Single-method callback taking a QueueFragment, called like a plain function.
 */
package app.di

import app.approval.QueueFragment

internal fun interface RecordCallback {
    operator fun invoke(record: QueueFragment)
}
