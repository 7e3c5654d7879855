/*
 * Flag check that is true only when AppVariant.GALWAY_CLINIC's value equals "speechWrite".
 */
package app.ui.helpers

import app.util.AppVariant

fun isSpeechWriteEnabled(): Boolean = AppVariant.GALWAY_CLINIC.value == "speechWrite"
