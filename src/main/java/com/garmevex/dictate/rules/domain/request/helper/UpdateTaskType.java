package com.garmevex.dictate.rules.domain.request.helper;

/**
 * Which change an update of a task makes. Kotlin callers read the number both as {@code value}
 * and as {@code getValue()}.
 */
public enum UpdateTaskType {
    APPROVAL(0), RESET(1), PRIORITY(2), UPLOAD_STATUS(3);

    private final int value;

    UpdateTaskType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
