/*
 * Builds a DownloadRequestResult from a JSON object holding url, status and md5, and derives the
 * file name from the text of the url.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DownloadRequestResult
import okio.BufferedSource
import com.beust.klaxon.JsonObject
import java.net.URLDecoder

/**
 * URL-decodes the text, takes the part after the first ';', and keeps it from its first double
 * quote on, with all quotes removed. For example, a;filename="r.pdf" yields r.pdf, and text
 * without ';' yields an empty string. If the part has no quote, substring throws; that exception,
 * like a decode failure, is logged and gives an empty string.
 */
private fun findFileName(s: String): String {
    return try {
        val decodedStr = URLDecoder.decode(s, "UTF-8")
        val parts = decodedStr.split(';')
        if (parts.size > 1) {
            val content = parts[1]
                .substring(
                    parts[1].indexOf('"'),
                    parts[1].length
                ).replace("\"", "")
            content
        } else ""
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
        ""
    }
}

fun mapDownloadRequestResult(bufferedSource: BufferedSource): DownloadRequestResult? {
    return (bufferedSource.parse() as? JsonObject)?.let { mapDownloadRequestResult(it) }
}

fun mapDownloadRequestResult(jsonObject: JsonObject?): DownloadRequestResult {
    val url = jsonObject?.string("url") ?: ""
    // A missing status counts as "success".
    val status = jsonObject?.string("status") ?: "success"
    val fileName = findFileName(url)
    val md5 = jsonObject?.string("md5") ?: ""

    return DownloadRequestResult(
        status = status,
        urlString = url,
        fileName = fileName,
        md5 = md5
    )
}
