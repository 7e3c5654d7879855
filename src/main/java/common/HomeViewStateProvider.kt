package common

import com.garmevex.dictate.rules.helper.HomeViewState

/** The host that knows the home screen's state after login. */
interface HomeViewStateProvider {
    val homeViewState: HomeViewState?
}
