package app.session

/**
 * One sign-in session; ObjectFactory makes a fresh one for each caller.
 */
class AuthSession
