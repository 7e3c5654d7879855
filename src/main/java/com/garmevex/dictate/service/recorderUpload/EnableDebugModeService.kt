/*
 * Sets or clears debug mode for the user id in the intent, on IntentService's worker thread. A
 * missing userId does nothing, and a missing debugMode means false.
 */
package com.garmevex.dictate.service.recorderUpload

import android.content.Intent

import android.app.IntentService

import com.garmevex.dictate.rules.domain.repository.enableDebugMode

class EnableDebugModeService : IntentService("EnableDebugModeService") {
    override fun onHandleIntent(intent: Intent?) {
        intent ?: return
        val debug = intent.getBooleanExtra("debugMode", false)
        val userId = intent.getIntExtra("userId", -1)
        if (userId == -1) return
        enableDebugMode(userId, debug)
    }
}
