/*
 * Builds the NavDirections objects used to leave the auth screen. Each companion factory does one
 * of three things: it wraps its arguments in a private data class, returns a fixed
 * ActionOnlyNavDirections, or forwards to AuthNavigation. Each data class reports an action id and
 * packs its fields into a new Bundle on every getArguments call. The private constructor leaves
 * the companion factories as the only way in.
 */
package app.navigation2

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.garmevex.dictate.AuthNavigation
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.speech.write.R

import java.io.Serializable

class AuthNavigationDirections private constructor() {
    private data class ActionAuthToSignatureExample(
        val user: User
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The check is made on User's class, not on the instance, so every call takes the same
            // branch. If User is neither Parcelable nor Serializable, getArguments throws when the
            // arguments are read, not when the factory is called.
            if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
                result.putParcelable("user", user as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
                result.putSerializable("user", user as Serializable)
            } else {
                throw UnsupportedOperationException(
                        User::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            return result
        }

        override fun getActionId(): Int = R.id.action_auth_to_signature_example
    }

    private data class ActionAuthToSignature(
        val fromSettings: Boolean = false
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The flag is always written, even when it is false.
            result.putBoolean("fromSettings", fromSettings)
            return result
        }

        override fun getActionId(): Int = R.id.action_auth_to_signature
    }

    private data class ActionAuthToMfa(
        val email: String,
        val password: String,
        val pushToken: String
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            // All three strings are written under their own keys, including empty ones.
            result.putString("email", email)
            result.putString("password", password)
            result.putString("pushToken", pushToken)
            return result
        }

        override fun getActionId(): Int = R.id.action_auth_to_mfa
    }

    private data class ActionAuthToResetPassword(
        val user: User,
        val resetMode: Boolean
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Packs the User the same way as ActionAuthToSignatureExample. reset_mode is the only
            // snake-case key in this file.
            if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
                result.putParcelable("user", user as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
                result.putSerializable("user", user as Serializable)
            } else {
                throw UnsupportedOperationException(
                        User::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            result.putBoolean("reset_mode", resetMode)
            return result
        }

        override fun getActionId(): Int = R.id.action_auth_to_reset_password
    }

    private data class ActionAuthToVerifyPhone(
        val user: User,
        val skippable: Boolean
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Packs the User the same way as above, then adds the skippable flag.
            if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
                result.putParcelable("user", user as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
                result.putSerializable("user", user as Serializable)
            } else {
                throw UnsupportedOperationException(
                        User::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            result.putBoolean("skippable", skippable)
            return result
        }

        override fun getActionId(): Int = R.id.action_auth_to_verify_phone
    }

    companion object {
        /**
         * Handled by AuthNavigation rather than a local class; source defaults to null.
         */
        fun authDestination(fromSettings: Boolean = false, source: String? = null):
                NavDirections = AuthNavigation.authDestination(fromSettings, source)

        fun actionAuthToMfa(
            email: String,
            password: String,
            pushToken: String
        ): NavDirections = ActionAuthToMfa(email, password, pushToken)

        fun actionAuthToResetPassword(
            user: User,
            resetMode: Boolean
        ): NavDirections = ActionAuthToResetPassword(user, resetMode)

        /**
         * fromSettings has no default here, though ActionAuthToSignature declares one.
         */
        fun actionAuthToSignature(fromSettings: Boolean): NavDirections =
                ActionAuthToSignature(fromSettings)

        fun actionAuthToSignatureExample(user: User): NavDirections =
                ActionAuthToSignatureExample(user)

        /**
         * If skippable is omitted, the Bundle carries skippable=false.
         */
        fun actionAuthToVerifyPhone(
            user: User,
            skippable: Boolean = false
        ): NavDirections = ActionAuthToVerifyPhone(user, skippable)

        /**
         * Also delegated to AuthNavigation.
         */
        fun actionAuthToHome(): NavDirections = AuthNavigation.home()

        /**
         * This action takes no arguments, so ActionOnlyNavDirections is used in place of a data
         * class and supplies an empty Bundle.
         */
        fun actionAuthToRecoveryPassword(): NavDirections =
                ActionOnlyNavDirections(R.id.action_auth_to_recovery_password)
    }
}
