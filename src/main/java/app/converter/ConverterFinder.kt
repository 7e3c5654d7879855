package app.converter

import json.b_2
import sb.j_2

/**
 * token is optional and the result nullable, so callers must handle a null converter.
 */
interface ConverterFinder {
    fun findConverter(value: Any?, token: j_2<*>? = null): b_2?
}
