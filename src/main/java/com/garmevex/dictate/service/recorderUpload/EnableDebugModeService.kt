package com.garmevex.dictate.service.recorderUpload

import android.content.Intent

import androidx.core.app.JobIntentService

import com.garmevex.dictate.rules.domain.repository.enableDebugMode

class EnableDebugModeService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        val debug = intent.getBooleanExtra("debugMode", false)
        // A missing userId reads as -1 and leaves debug mode unchanged. A missing debugMode reads
        // as false.
        val userId = intent.getIntExtra("userId", -1)
        if (userId == -1) return
        enableDebugMode(userId, debug)
    }
}
