/*
 * Single-method callback taking a DraftFragment, called like a plain function.
 */
package app.di

import app.approval.DraftFragment

internal fun interface ItemCallback {
    operator fun invoke(item: DraftFragment)
}
