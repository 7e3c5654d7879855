/*
 * Lists the app variants, each constant carrying a fixed lowercase-camel string in value.
 */
package app.util

enum class AppVariant(val value: String) {
    DICTATE("dictate"),
    STAT("stat"),
    GALWAY_CLINIC("galwayClinic"),
    SSC("ssc"),
    MERCY("mercy"),
    SPEECH_WRITE("speechWrite"),
    BEACON("beacon"),
    EVERGREEN("evergreen"),
    ASDON("asdon"),
    CAPPAGH("cappagh"),
    SYBERSCRIBE("syberscribe");

    companion object
}
