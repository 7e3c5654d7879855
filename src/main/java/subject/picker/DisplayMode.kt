package subject.picker

/**
 * Dropdown display mode: full name or VID.
 */
enum class DisplayMode {
    /**
     * FULL_NAME shows names and uses the VID to tell duplicates apart; VID does the reverse.
     */
    FULL_NAME,
    VID
}
