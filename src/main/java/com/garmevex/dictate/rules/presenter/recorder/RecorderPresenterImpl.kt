package com.garmevex.dictate.rules.presenter.recorder

/**
 * 90 * 60 = 5400 seconds, which caps one recording at 90 minutes.
 */
const val RECORDING_LIMIT_SECONDS = 90 * 60
