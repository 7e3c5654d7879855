package com.garmevex.dictate

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.speech.write.R

/**
 * The auth screen's ways out that AuthNavigationDirections delegates to: the contact mail step
 * and Home.
 */
object AuthNavigation {

    /** The contact mail step; source is the address shown in its field (contact_mail_address). */
    fun authDestination(fromSettings: Boolean = false, source: String? = null): NavDirections = object : NavDirections {
        override fun getActionId(): Int = R.id.action_global_contactMail
        override fun getArguments(): Bundle = Bundle().apply {
            putBoolean("fromSettings", fromSettings)
            putString("contact_mail_address", source)
        }
    }

    fun home(): NavDirections = ActionOnlyNavDirections(R.id.action_global_home)
}
