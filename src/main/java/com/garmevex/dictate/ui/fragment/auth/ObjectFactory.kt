/*
 * Creates a fresh AuthSession on each call, sharing no state between calls.
 */
package com.garmevex.dictate.ui.fragment.auth

import app.session.AuthSession

object ObjectFactory : () -> AuthSession {

    override fun invoke(): AuthSession {
        return AuthSession ()
    }
}
