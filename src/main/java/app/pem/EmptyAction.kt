/*
 * A shared no-op callback for any parameter typed () -> Unit.
 */
package app.pem

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
