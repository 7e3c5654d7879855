/*
 * Patient type read from serialized "key"/"value" pairs, with an optional display mapping.
 */
package com.garmevex.dictate.rules.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class PatientType(
    @SerialName("key")
    val original: String,
    @SerialName("value")
    val mapped: String? = null
): Parcelable {
    /**
     * Falls back to the original key when no mapping exists, e.g. original "IN" with mapped null
     * yields "IN".
     */
    val formatted: String?
        get():String? = mapped ?: original
}
