package app.ui.editor

import io.tpro.views.custom.CustomRichEditor

/** Told which rich editor the user is working in (see CustomRichEditor), so the toolbar acts on it. */
interface RichEditorCallback {
    fun onRichEditorReady(customRichEditor: CustomRichEditor)
}
