/*
 * Single-method callback taking a HomeActivity, callable with function-call syntax.
 */
package app.di

import com.garmevex.dictate.ui.activity.HomeActivity

internal fun interface HomeActivityCallback {
    operator fun invoke(activity: HomeActivity)
}
