/*
 * Contract for finding a Klaxon Converter for a value, optionally keyed by property.
 */
package app.converter

import com.beust.klaxon.Converter
import kotlin.reflect.KProperty

interface ConverterFinder {
    fun findConverter(value: Any?, token: KProperty<*>? = null): Converter?
}
