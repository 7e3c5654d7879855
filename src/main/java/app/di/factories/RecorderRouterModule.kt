/*
 * Exposes the recorder navigator implementation under its RecorderNavigator interface, returned
 * unchanged.
 */
package app.di.factories

import app.navigation.RecorderNavigator
import app.navigation.RecorderNavigatorImpl

class RecorderRouterModule {
    fun provideRecorderRouter(recorderRouterImpl: RecorderNavigatorImpl): RecorderNavigator {
        return recorderRouterImpl
    }
}
