/*
 * Implements FtlNavigator on top of the Jetpack Navigation controller of one host fragment. Each
 * result-returning method first passes the observer, lifecycle owner and the destination class's
 * tag to observeResult. It then navigates with a generated NavGraphDirections or
 * SettingsDirections action carrying the arguments. showStartScreen and showOnboarding only
 * navigate. setFragment must run before any other call, and the controller is resolved once, from
 * whichever fragment is set when it is first used.
 */
package app.navigation

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.NavGraphDirections
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.ui.dialog.DocumentTypeDialog
import com.garmevex.dictate.ui.dialog.GroupDialog
import com.garmevex.dictate.ui.dialog.PriorityDialog
import com.garmevex.dictate.ui.fragment.ftl.ContactMailFragment
import com.garmevex.dictate.ui.fragment.ftl.ResetPasswordFragment
import com.garmevex.dictate.ui.fragment.ftl.SignatureFragment
import com.garmevex.dictate.ui.fragment.ftl.VerifyPhoneFragment
import app.injectors.SettingsDirections

class FtlNavigatorImpl : FtlNavigator {

    /**
     * Host fragment; reading it through the fragment getter before setFragment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _fragment: Fragment

    private val fragment: Fragment
        get() = _fragment

    /**
     * Replacing the fragment after the first navigation has no effect on navController, which is
     * already cached by then.
     */
    override fun setFragment(fragment: Fragment) {
        _fragment = fragment
    }

    /**
     * Lazy: findNavController runs on first access only, so a later setFragment call keeps the
     * controller of the first fragment.
     */
    private val navController by lazy { fragment.findNavController() }

    override fun showSignatureDialog(viewLifecycleOwner: LifecycleOwner, observer: Observer<Bitmap?>) {
        // observeResult is called before navigate in every observable method, so the observer is
        // handed over before the signature screen opens; the screen is launched with its boolean
        // argument set to true.
        observeResult(navController, viewLifecycleOwner, observer, SignatureFragment.tag)
        navController.navigate(NavGraphDirections.signature(true))
    }

    override fun showVerifyPhoneFragment(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<VerifyPhoneFragment.Companion.Result?>
    ) {
        observeResult(navController, viewLifecycleOwner, observer, VerifyPhoneFragment.TAG)
        navController.navigate(SettingsDirections.toVerifyPhone(user, true))
    }

    override fun showResetPasswordFragment(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        observeResult(navController, viewLifecycleOwner, observer, ResetPasswordFragment.tag)
        // resetMode is fixed to false for every call from this navigator.
        navController.navigate(SettingsDirections.toResetPassword(user, resetMode = false))
    }

    override fun showDocumentTypeDialog(
        cx: Int,
        cy: Int,
        groupId: Int,
        selectedDocumentTypeId: Int,
        passiveMode: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        // Arguments pass straight through; when the caller omitted groupId or
        // selectedDocumentTypeId, they arrive here as -1 from the interface defaults.
        observeResult(navController, viewLifecycleOwner, observer, DocumentTypeDialog.getTag())
        navController.navigate(
            SettingsDirections.toDocumentType(cx, cy, groupId, selectedDocumentTypeId, passiveMode)
        )
    }

    override fun showPriorityDialog(
        cx: Int,
        cy: Int,
        selectedPriorityId: Int,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        observeResult(navController, viewLifecycleOwner, observer, PriorityDialog.getTagName())
        navController.navigate(SettingsDirections.toPriority(cx, cy, selectedPriorityId))
    }

    override fun showContactMailFragment(
        email: String?,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<ContactMailFragment.Companion.ContactMailAction?>
    ) {
        observeResult(navController, viewLifecycleOwner, observer, ContactMailFragment.TAG)
        // email may be null and is forwarded as is, alongside the fixed true argument.
        navController.navigate(NavGraphDirections.contactMail(true, email))
    }

    override fun showStartScreen() {
        // No observer is involved, so nothing from this destination comes back to the caller.
        navController.navigate(SettingsDirections.toAbout())
    }

    override fun showOnboarding() {
        navController.navigate(SettingsDirections.toUserManualList())
    }

    override fun showGroupDialog(
        cx: Int,
        cy: Int,
        passiveMode: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        observeResult(navController, viewLifecycleOwner, observer, GroupDialog.tag)
        navController.navigate(SettingsDirections.toGroup(cx, cy, passiveMode))
    }

}
