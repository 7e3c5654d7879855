/*
 * Builds an HTML preview page of a task's fields and can also do so off the main thread. It emits
 * a style block from the colour and margin arguments, then one container per key in
 * taskDetail.order that has a value in fields. The async variant builds on Dispatchers.Default and
 * delivers the string on Main.
 */
package com.garmevex.dictate.rules.domain.helper

import android.annotation.SuppressLint
import android.text.TextUtils
import com.garmevex.dictate.rules.domain.model.TaskDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("DefaultLocale")
fun createPreviewHTML(taskDetail: TaskDetail, defaultColor: String, margin: Int, marginFields: Int): String {
    // Returns "" before building anything when there is nothing to show.
    if (taskDetail.fields.isEmpty() || taskDetail.order.isEmpty()) {
        return ""
    }

    val fields = taskDetail.fields

    // CSS config
    var html = ""
    html += """<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'><html xmlns='http://www.w3.org/1999/xhtml'>"""
    html += "<header>"
    html += "<style> "
    html += "body { background-color: #FFFFFF; padding: ${margin}px; } "
    html += ".container { margin-bottom: ${marginFields}px; color: $defaultColor; } "
    html += "p { padding: 0; margin: 0; color: $defaultColor; } "
    // Integer division halves the field spacing, so 15 becomes 7px.
    html += ".h3 { font-weight: bold; color: $defaultColor; padding-bottom: ${marginFields / 2}px; } "
    html += ".ng-scope { color: $defaultColor; } "
    html += "</style>"
    html += "</header>"

    html += "<body>"
    //data
    var fieldBody = ""
    for (key in taskDetail.order) {
        // Keys listed in order but absent from fields are skipped, not rendered empty.
        val value = fields[key] ?: continue
        fieldBody += "<div class='container'>"
        // Only the heading key is escaped, after uppercasing; the value is inserted as-is, so any
        // markup it contains is rendered.
        fieldBody += "<h3>${TextUtils.htmlEncode(key.uppercase())}" + "</h3>" + value + "</div>"
    }

    // Returns "" if no ordered key had a value, even though the header was already built.
    if (fieldBody.isEmpty()) {
        return ""
    }

    html += fieldBody

    html += """</body>"""
    html += """</html>"""

    return html
}

fun createPreviewHTMLAsync(taskDetail: TaskDetail, defaultColor: String, margin: Int, marginFields: Int, completion: (String) -> Unit): Job {
    // GlobalScope ties the work to no lifecycle; the returned Job is the only handle for
    // cancelling it.
    return GlobalScope.launch(Dispatchers.Default) {
        val html = createPreviewHTML(taskDetail, defaultColor, margin, marginFields)
        // completion always runs on the main thread.
        withContext(Dispatchers.Main) {
            completion(html)
        }
    }
}
