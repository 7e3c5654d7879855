/*
 * Declares the navigation operations the Ftl screens request. Each method takes the data its
 * destination needs. Screens that return something also take a lifecycle owner and an Observer
 * typed to that screen's result, such as Bitmap?, Int, Boolean or a companion result type. Dialogs
 * opened at a point receive cx and cy. An implementation must be given its host fragment through
 * setFragment before any show call.
 */
package app.navigation

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.ui.fragment.ftl.ContactMailFragment
import com.garmevex.dictate.ui.fragment.ftl.VerifyPhoneFragment

interface FtlNavigator {

    fun setFragment(fragment: Fragment)
    fun showSignatureDialog(viewLifecycleOwner: LifecycleOwner, observer: Observer<Bitmap?>)

    fun showVerifyPhoneFragment(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<VerifyPhoneFragment.Companion.Result?>
    )

    fun showResetPasswordFragment(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    )

    /**
     * groupId and selectedDocumentTypeId default to -1 when omitted; Kotlin overrides inherit
     * these defaults, so callers of the implementation get the same values.
     */
    fun showDocumentTypeDialog(
        cx: Int,
        cy: Int,
        groupId: Int = -1,
        selectedDocumentTypeId: Int = -1,
        passiveMode: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    fun showPriorityDialog(
        cx: Int,
        cy: Int,
        selectedPriorityId: Int,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    fun showContactMailFragment(
        email: String?,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<ContactMailFragment.Companion.ContactMailAction?>
    )

    fun showStartScreen()
    fun showOnboarding()
    fun showGroupDialog(
        cx: Int,
        cy: Int,
        passiveMode: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )
}
