/*
 * Names three reveal events, each paired with the string key it carries.
 */
package app.reveal

enum class RevealEvent(val key: String) {
    INVALID_TOKEN("invalidToken"),
    SHOULD_START_REVEAL("should_start_reveal"),
    REVEAL_ANIMATION_DONE("reveal_animation_done")
}
