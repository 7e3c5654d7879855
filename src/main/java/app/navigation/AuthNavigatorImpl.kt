package app.navigation

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.navigation2.AuthNavigationDirections
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.ui.dialog.RecoveryPasswordDialog
import com.garmevex.dictate.ui.fragment.auth.MfaFragment
import com.garmevex.dictate.ui.fragment.ftl.ContactMailFragment
import com.garmevex.dictate.ui.fragment.ftl.EulaFragment
import com.garmevex.dictate.ui.fragment.ftl.ResetPasswordFragment
import com.garmevex.dictate.ui.fragment.ftl.SignatureExampleFragment
import com.garmevex.dictate.ui.fragment.ftl.SignatureFragment
import com.garmevex.dictate.ui.fragment.ftl.VerifyPhoneFragment
import com.garmevex.speech.write.R

/**
 * Every flow keeps the same order: it registers the result observer first and only then navigates.
 * This way a listener exists before the destination can return anything.
 */
class AuthNavigatorImpl : AuthNavigator {

    /**
     * Reading this before setFragment throws UninitializedPropertyAccessException.
     */
    private lateinit var _fragment: Fragment

    private val fragment: Fragment
        get() = _fragment

    /**
     * Lazy means the controller is looked up once, from whatever fragment is bound at first use.
     * findNavController throws IllegalStateException if that fragment is not hosted in a NavHost.
     */
    private val navController : NavController by lazy {
        fragment.findNavController()
    }

    /** Bind my current Fragment, so I can find my NavController later
     * */
    override fun setFragment(fragment: Fragment) {
        // This only swaps the stored fragment. Once navController has been read, a later call does
        // not change which controller navigates.
        _fragment = fragment
    }

    /** Start the signature flow
     * */
    override fun observeSignatureImage(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Bitmap>
    ) {
        // start listening for the signature result
        navController.observeResult(
            viewLifecycleOwner,
            observer,
            SignatureFragment.tag
        )

        // navigate to the signature page
        navController.navigate(
            AuthNavigationDirections.actionAuthToSignature(false)
        )
    }

    /** Start the verify phone flow
     * */
    override fun observeVerifyPhone(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<VerifyPhoneFragment.Companion.Result>
    ) {
        // The key must match the one VerifyPhoneFragment posts its result under, or the observer
        // never fires.
        navController.observeResult(
            viewLifecycleOwner,
            observer,
            VerifyPhoneFragment.TAG
        )

        navController.navigate(
            AuthNavigationDirections.actionAuthToVerifyPhone(user)
        )
    }

    /** Start the reset password flow
     * */
    override fun observeResetPassword(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        navController.observeResult(
            viewLifecycleOwner,
            observer,
            ResetPasswordFragment.tag
        )

        // The second argument is always true for this flow.
        navController.navigate(
            AuthNavigationDirections.actionAuthToResetPassword(user, true)
        )
    }

    /** Start the signature example flow
     * */
    override fun observeSignatureExample(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<SignatureExampleFragment.Companion.SignatureState>
    ) {
        navController.observeResult(
            viewLifecycleOwner,
            observer,
            SignatureExampleFragment.getTag()
        )

        navController.navigate(
            AuthNavigationDirections.actionAuthToSignatureExample(user)
        )
    }

    /** Start the EULA acceptance flow
     * */
    override fun observeEula(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        navController.observeResult(
            viewLifecycleOwner,
            observer,
            EulaFragment.TAG
        )

        // This uses a raw action id with no arguments. navigate throws IllegalArgumentException if
        // the current destination has no such action.
        navController.navigate(R.id.action_auth_to_eula)
    }

    /** Start the contact mail flow
     * */
    override fun observeContactMail(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<ContactMailFragment.Companion.ContactMailAction>
    ) {
        // The result key must match what ContactMailFragment posts.
        navController.observeResult(
            viewLifecycleOwner,
            observer,
            ContactMailFragment.TAG
        )

        // emailAddress is null when either userSettings or contactEmailAddress is null, so the
        // destination argument has to accept null.
        navController.navigate(
            AuthNavigationDirections.authDestination(
                source = user.userSettings?.contactEmailAddress
            )
        )
    }

    /** Start the MFA sign-in flow
     * */
    override fun observeMfa(
        email: String,
        password: String,
        pushToken: String,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<MfaFragment.Companion.MfaAction>
    ) {
        // listen for the MFA result
        navController.observeResult(
            viewLifecycleOwner,
            observer,
            MfaFragment.TAG
        )

        // navigate to the MFA page
        navController.navigate(
            AuthNavigationDirections.actionAuthToMfa(
                email = email,
                password = password,
                pushToken = pushToken
            )
        )
    }

    /** Start the Recovery Password flow
     * */
    override fun observeRecoveryPassword(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<String>
    ) {
        // listen for the recovery password result
        navController.observeResult(
            viewLifecycleOwner,
            observer,
            RecoveryPasswordDialog.TAG
        )

        // navigate to recovery password page
        navController.navigate(AuthNavigationDirections.actionAuthToRecoveryPassword())
    }
}
