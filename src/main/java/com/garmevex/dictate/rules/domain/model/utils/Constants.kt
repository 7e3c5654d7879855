/*
 * Shared defaults: an Opus complexity range as JSON and two security-mode names.
 */
package com.garmevex.dictate.rules.domain.model.utils

const val DEFAULT_OPUS_COMPLEXITY = "{\"low_end\":2,\"high_end\":5}"
const val SECURITY_MODE_DEFAULT = "default"
const val SECURITY_MODE_FULL = "full"
