package app.callback

import com.garmevex.dictate.rules.domain.model.Task

/**
 * What the home tabs ask of their host: playback, uploads and the sync state.
 */
interface HomeCallback {
    val isSyncing: Boolean
    fun isDataLoading(): Boolean
    fun syncTasks(force: Boolean)
    fun setUserInteracted(interacted: Boolean)
    fun tasksMixing(): List<String>
    fun addUpload(uuid: String, position: Int = -1)
    fun playTask(draftEnabled: Int, position: Int, task: Task)
    fun togglePlayback(draftEnabled: Int, position: Int, task: Task)
    fun seekTo(progress: Float)
}
