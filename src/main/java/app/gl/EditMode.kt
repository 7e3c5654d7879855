/*
 * Declares four edit mode constants with no behavior attached.
 */
package app.gl

enum class EditMode {
    NONE, INSERT, OVERWRITE, APPEND
}
