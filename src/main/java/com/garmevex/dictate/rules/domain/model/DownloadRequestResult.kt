/*
 * Carries a download request's status, URL, file name and md5 as strings, alongside three named
 * integer constants.
 */
package com.garmevex.dictate.rules.domain.model

data class DownloadRequestResult(val status: String, val urlString: String, val fileName: String, val md5: String) {
    companion object {
        const val UNKNOWN = 74125313
        const val QUARANTINE = 26951572
        const val UNAVAILABLE = 90154522
    }
}
