package app.ui.keyboard

/**
 * Keyboard related properties that affect android view processes
 **/
abstract class SoftInputState {

    /**
     * Process-wide static values shared by every screen, and set from KeyboardHelper.
     */
    companion object {

        /**
         * Used for inserting space in case the view was hidden behind status bar
         */
        @JvmStatic
        var topInset = 0

        /**
         * Used for inserting space in case the view was hidden behind keyboard/navigation buttons
         */
        @JvmStatic
        var bottomInset = 0

        /**
         * Whether the window's soft input mode is set to adjustResize
         */
        @JvmStatic
        var adjustResize = true
    }
}
