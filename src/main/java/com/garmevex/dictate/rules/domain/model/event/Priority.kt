package com.garmevex.dictate.rules.domain.model.event

/**
 * Task priority, in the order the priority lists and dots show them. value is what Task, TaskQueue
 * and User store and the server receives; it equals the constant's position.
 */
enum class Priority(val value: Int) {
    NONE(0),
    NORMAL(1),
    HIGH(2),
    URGENT(3)
}
