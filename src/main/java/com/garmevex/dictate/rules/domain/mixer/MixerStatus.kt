package com.garmevex.dictate.rules.domain.mixer

/**
 * Why a mix did not produce a master file; value is the code given to the mix error callbacks.
 */
enum class MixerStatus(val value: Int) {
    MIX_INVALID_TASK_QUEUE(0),
    MIX_NO_LAYERS(1),
    MIX_CRITICAL_ERROR(2)
}
