/*
 * Averages a new level with a fixed earlier one, giving each equal weight, as a callable function
 * object.
 */
package audio

class LevelSmoother(private val previousLevel: Float) : (Float) -> Float {

    override fun invoke(value: Float): Float {
        return smooth(value)
    }

    /**
     * With previousLevel 10 and newValue 30 the result is 20.
     */
    fun smooth(newValue: Float): Float {
        // Exponential moving-average smoothing
        return newValue * 0.5f + previousLevel * 0.5f
    }
}
