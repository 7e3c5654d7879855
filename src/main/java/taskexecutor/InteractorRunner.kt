/*
 * Runs an Interactor, and serial is false when the caller omits it.
 */
package taskexecutor

interface InteractorRunner {

    fun run(serial: Boolean = false, interactor: Interactor)
}
