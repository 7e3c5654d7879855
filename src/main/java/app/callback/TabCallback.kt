package app.callback

/**
 * What a home tab asks of the fragment that holds the tabs.
 */
interface TabCallback {
    fun setSwipeEnabled(enabled: Boolean)
    fun onUploadStatusChanged(isUploading: Boolean)
    fun updateDraftCount(count: Int)
    fun updateApprovalCount(count: Int)
}
