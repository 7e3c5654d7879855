package com.garmevex.dictate.rules.domain.model.event

/**
 * Task status as the server writes it in a task's "status".
 */
enum class TaskStatus(val value: String) {
    NEW("new"),
    VR("vr"),
    PENDING("pending"),
    WFA("wfa"),
    WFSA("wfsa")
}
