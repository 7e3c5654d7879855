package listener

import com.garmevex.dictate.rules.domain.model.UserManual

/**
 * Receives a tap on a row of the user-manual list.
 */
interface UserManualClickListener {
    fun onUserManualClick(userManual: UserManual)
}
