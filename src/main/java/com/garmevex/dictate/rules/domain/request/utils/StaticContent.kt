/*
 * Fixed relative paths for the EULA page and user-manual directory.
 */
package com.garmevex.dictate.rules.domain.request.utils

object StaticContent {
    const val EULA = "/EULA.html"
    const val MANUALS = "/user-manual/"
}
