/*
 * Wraps a mutable list of byte ranges, which mapLayers fills for each layer from the layers after
 * it.
 */
package com.garmevex.dictate.rules.domain.mixer

class MappedLayer(val map: MutableList<RecordingPoints>)
