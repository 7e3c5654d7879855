/*
 * Row kinds for TaskEditorAdapter, each carrying the Int it uses as a view type.
 */
package app.task.adapter

enum class ViewType(val value: Int) {
    CONTENT(0),
    FOOTER(1);
}
