/*
 * Supplies a fresh AmplitudeCache as the initializer for RecorderService's lazy audioEngine.
 */
package com.garmevex.dictate.service.taskQueueBuilder

import app.gl.AmplitudeCache

internal object RecorderStateFactory : () -> AmplitudeCache {
    override fun invoke(): AmplitudeCache = AmplitudeCache()
}
