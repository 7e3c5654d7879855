package app.ui.tabs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.approval.ApprovalFragment
import app.approval.DraftFragment
import app.approval.QueueFragment

/**
 * The home tabs: Drafts when drafts are enabled, Queue, and Approval when approval is enabled.
 * titles holds the draft, queue and approval titles in that order.
 */
class TabsAdapter(
    fragmentManager: FragmentManager,
    private val draftEnabled: Boolean,
    private val approvalEnabled: Boolean,
    private val titles: Array<String?>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    /** Indexes into titles of the tabs shown, in order. */
    private val tabs = listOfNotNull(if (draftEnabled) DRAFT else null, QUEUE, if (approvalEnabled) APPROVAL else null)

    fun matches(draftEnabled: Boolean, approvalEnabled: Boolean): Boolean =
        this.draftEnabled == draftEnabled && this.approvalEnabled == approvalEnabled

    override fun getCount(): Int = tabs.size

    override fun getItem(position: Int): Fragment = when (tabs[position]) {
        DRAFT -> DraftFragment()
        APPROVAL -> ApprovalFragment()
        else -> QueueFragment()
    }

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(tabs[position])

    companion object {
        private const val DRAFT = 0
        private const val QUEUE = 1
        private const val APPROVAL = 2
    }
}
