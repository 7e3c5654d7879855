package app.navigation

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.ui.fragment.auth.MfaFragment
import com.garmevex.dictate.ui.fragment.ftl.ContactMailFragment
import com.garmevex.dictate.ui.fragment.ftl.SignatureExampleFragment
import com.garmevex.dictate.ui.fragment.ftl.VerifyPhoneFragment

/**
 * Each observe* method does two things: it registers the observer, tied to viewLifecycleOwner, for
 * that flow's result, and then it opens the flow. The implementation gets its NavController from
 * the fragment given to setFragment. That call must therefore come before any observe* method, or
 * there is no fragment to resolve from.
 */
interface AuthNavigator {

    /** Bind my current Fragment, so I can find my NavController later
     * */
    fun setFragment(fragment: Fragment)

    /** Start the signature flow
     * */
    fun observeSignatureImage(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Bitmap>
    )

    /** Start the verify phone flow
     * */
    fun observeVerifyPhone(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<VerifyPhoneFragment.Companion.Result>
    )

    /** Start the reset password flow
     * */
    fun observeResetPassword(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    )

    /** Start the signature example flow
     * */
    fun observeSignatureExample(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<SignatureExampleFragment.Companion.SignatureState>
    )

    /** Start the EULA acceptance flow
     * */
    fun observeEula(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    )

    /** Start the contact mail flow
     * */
    fun observeContactMail(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<ContactMailFragment.Companion.ContactMailAction>
    )

    /** Start the MFA sign-in flow
     * */
    fun observeMfa(
        email: String,
        password: String,
        pushToken: String,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<MfaFragment.Companion.MfaAction>
    )

    /** Start the Recovery Password flow
     * */
    fun observeRecoveryPassword(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<String>
    )
}
