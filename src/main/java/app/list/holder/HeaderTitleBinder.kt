package app.list.holder

/**
 * Marks a holder whose row is a section header showing a title.
 */
interface HeaderTitleBinder
