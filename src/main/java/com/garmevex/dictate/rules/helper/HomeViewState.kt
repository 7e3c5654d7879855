/*
 * Holds, as one immutable value, a User together with flags and counts for drafts, approvals,
 * monitoring, security PIN rules, an optional email and which contact details to request.
 */
package com.garmevex.dictate.rules.helper

import com.garmevex.dictate.rules.domain.model.User

data class HomeViewState(
    val user: User,
    val draftEnabled: Boolean,
    val approvalEnabled: Boolean,
    val approvalCount: Int,
    val monitoring: Boolean,
    val isSecurityPinForced: Boolean,
    val isSecurityPinAlwaysRequired: Boolean,
    val securityPinLength: Int,

    val email: String?,
    val requestContactEmail: Boolean,
    val requestPhoneNumber: Boolean,
    val requestSignature: Boolean,
)
