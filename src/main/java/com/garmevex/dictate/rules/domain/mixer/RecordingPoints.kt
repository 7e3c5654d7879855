package com.garmevex.dictate.rules.domain.mixer

/**
 * A byte range of a layer, from start to end. mapLayers fills the fields in place.
 */
class RecordingPoints(var start: Long, var end: Long)
