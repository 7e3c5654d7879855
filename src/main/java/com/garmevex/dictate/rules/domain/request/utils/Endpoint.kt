/*
 * Server paths appended by getUrlOf to a base URL; the RetryInterceptor retry list includes AUTH,
 * LOGOUT and USER_SETTINGS.
 */
package com.garmevex.dictate.rules.domain.request.utils

enum class Endpoint(val address: String) {
    /**
     * Entries with %d are templates that getUrlOf leaves unfilled. Formatting this one with 42
     * gives /api/mobile/tasks/42/transcriptionFields.
     */
    TASK_TRANSCRIPTION_FIELDS("/api/mobile/tasks/%d/transcriptionFields"),
    AUTHOR_TASKS("/api/mobile/tasks/getAuthorTasks"),
    AUTH("/api/mobile/auth/token"),
    ACCEPT_EULA("/api/mobile/user/first-time-login-needed"),
    LOGOUT("/api/mobile/auth/logout"),
    RECOVERY_ACCOUNT("/api/auth/forgot"),
    CREDENTIALS("/api/mobile/tasks/getCredentials"),
    SUBJECTS("/api/mobile/subjects"),
    GROUPS("/api/mobile/groups/getAuthorGroups"),
    /**
     * The query string is part of the address, so a match against a bare URI path would need it
     * removed first.
     */
    DOCUMENT_TYPE("/api/mobile/templates/getGroupTemplatesByAuthor?groupId=%d"),
    TASKS("/api/mobile/tasks"),
    CHECK_TASKS("/api/mobile/tasks/checkTasks"),
    USER_SETTINGS("/api/mobile/users/getSettings"),
    ADD_TASK_COMMENT("/api/mobile/comments"),
    TASK_NOTES("/api/mobile/comments/getCommentsByTask?taskId=%d"),
    TASK_ATTACHMENTS("/api/mobile/tasks/%d/attachments"),
    CREATE_TASK_ATTACHMENTS("/api/mobile/tasks/attachments/create"),
    DELETE_TASK_ATTACHMENTS("/api/mobile/tasks/attachments/delete"),
    TOGGLE_INCLUDE_TASK_ATTACHMENTS("/api/mobile/tasks/attachments/changeInclude"),
    DOWNLOAD_TASK_ATTACHMENT("/api/mobile/tasks/attachments/download"),
    RESET_PASSWORD("/api/mobile/users/%d/changePassword"),
    REPLACE_SIGNATURE("/api/mobile/user/replace-signature"),
    VERIFY_EMAIL("/api/mobile/auth/verify-email"),
    VERIFY_PHONE("/api/mobile/users/%d/phone"),
    WEBSOCKET("/monitor"),
    TERMS("/terms");
}
