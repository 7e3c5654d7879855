package app.injectors

/**
 * Java callers see this as PriorityValues.getValues(). Order is as written.
 */
object PriorityValues {
    @JvmStatic
    val values = arrayOf(0, 4, 6, 15)
}
