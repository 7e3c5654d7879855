/*
 * Returned by createMasterFile with the mixer log text, the master file's length in bytes and its
 * absolute path.
 */
package com.garmevex.dictate.rules.domain.mixer

class MasterFileResult(
    val mixerLogs: String,
    val fileSize: Long,
    val filePath: String,
)
