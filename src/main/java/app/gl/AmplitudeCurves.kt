package app.gl

/**
 * Curves map amplitudes to different values when drawing the waveform.
 */
object AmplitudeCurves {

    /**
     * A clamp with a floor and ceiling so small amplitudes stay visible
     * and large amplitudes are capped.
     */
    val curve: (Float) -> Float = ClampCurve

    /**
     * Clamps amplitude between a floor and ceiling.
     */
    object ClampCurve: (Float) -> Float {

        private const val FLOOR = 0.025f
        private const val CEILING = 1.0f

        override fun invoke(amplitude: Float): Float {
            // Shifted down by 0.5 first: 0.8 gives 0.3, anything up to 0.525 gives FLOOR, and 1.7
            // is capped at 1.0.
            var amp = (amplitude - 0.5f)
            amp = if (amp > FLOOR) amp * 1f else FLOOR
            return if (amp > CEILING) CEILING else amp
        }

    }

}
