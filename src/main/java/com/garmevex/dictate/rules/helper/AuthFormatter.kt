package com.garmevex.dictate.rules.helper

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

// Media type used for JSON request bodies
val JSON: MediaType by lazy { "application/json; charset=utf-8".toMediaType() }
