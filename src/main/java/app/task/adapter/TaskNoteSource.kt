/*
 * Contract TaskNoteAdapter uses to read notes, count them and report clicks.
 */
package app.task.adapter

import com.garmevex.dictate.rules.domain.model.TaskNote

interface TaskNoteSource
{
   fun onNoteClicked(position: Int)

    fun getNote(position: Int): TaskNote?

    fun getCount(): Int
}
