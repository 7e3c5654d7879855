package com.garmevex.dictate.rules.domain.request

/**
 * What is known of the device's integrity; the settings request reports only INVALID.
 */
enum class DeviceStatus { UNKNOWN, INVALID }
