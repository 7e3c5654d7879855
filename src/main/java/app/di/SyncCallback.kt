/*
 * Functional callback receiving an ApprovalFragment; the invoke operator allows call syntax.
 */
package app.di

import app.approval.ApprovalFragment

internal fun interface SyncCallback {
    operator fun invoke(sync: ApprovalFragment)
}
