/*
 * Picks which subject list is served; SEARCH also changes SubjectAdapter's row count.
 */
package app.task.adapter

enum class SubjectListMode {
    SCHEDULE,
    SEARCH,
}
