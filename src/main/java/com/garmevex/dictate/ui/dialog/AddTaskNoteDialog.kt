/*
 * Shows a note editor prefilled from the "oldNote" argument and opens the keyboard on it. Save
 * hands the trimmed text to the opener through setNavigationResult under resultKey(). The
 * toolbar's back arrow goes through hideCard, which dismisses the dialog.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.AddTaskNoteDialogBinding
import app.ui.keyboard.focusAndShowDialogKeyboard
import app.ui.keyboard.hideKeyboardFromFragment
import app.util.AnalyticsHelper
import com.garmevex.speech.write.R

/**
 * Full-screen dialog where a task note is typed. Save posts the trimmed text (a String) under
 * resultKey(); the toolbar's back closes without a result.
 */
class AddTaskNoteDialog : BaseBottomDialog<AddTaskNoteDialogBinding>() {

    companion object {
        val TAG: String = AddTaskNoteDialog::class.java.name

        /**
         * The key is TAG, the class's full name, so the opener has to observe that same string.
         */
        fun resultKey() = TAG
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> AddTaskNoteDialogBinding =
        { inflater, container, _ -> AddTaskNoteDialogBinding.inflate(inflater, container, false) }

    override fun isTranslucent(): Boolean = false

    override fun hideCard(delay: Long) {
        hideKeyboardFromFragment
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsHelper.logScreenView(activity, "Add Task Note Dialog screen")

        val binding = binding ?: return
        binding.toolbarTitle.text = getString(R.string.add_note)
        binding.toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        binding.toolbar.setNavigationOnClickListener { hideCard() }

        // The old note (kept as an offline draft) is shown again for editing.
        if (savedInstanceState == null) {
            // This runs only on first creation, so after a recreation the argument does not
            // overwrite the text the EditText restores for itself.
            binding.taskNotesEditText.setText(arguments?.getString("oldNote") ?: "")
            // This puts the cursor after the text, so an old note "abc" gets selection 3.
            binding.taskNotesEditText.setSelection(binding.taskNotesEditText.text.length)
        }
        focusAndShowDialogKeyboard(binding.taskNotesEditText)

        binding.saveButton.setOnClickListener {
            val note = binding.taskNotesEditText.text.toString().trim()
            // Blank or whitespace-only input posts nothing, and the dialog stays open.
            if (note.isNotEmpty()) {
                hideKeyboardFromFragment
                setNavigationResult(resultKey(), note)
            }
        }
    }
}
