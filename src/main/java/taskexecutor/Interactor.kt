package taskexecutor

/**
 * A unit of work that an [InteractorRunner] runs off the main thread.
 */
interface Interactor {

    fun run()
}
