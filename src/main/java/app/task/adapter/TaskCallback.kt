/*
 * Supplies each bound task row a function that accepts a Double progress handler.
 */
package app.task.adapter

interface TaskCallback {
    fun getProgressListener(): ((Double) -> Unit) -> Unit
}
