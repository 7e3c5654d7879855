package app.util

/**
 * The app's brands; id is the flavour name ("speechWrite" for this one).
 */
enum class AppFeature(val id: String) {
    DICTATE("dictate"),
    STAT("stat"),
    SPEECH_WRITE("speechWrite"),
    ASDON("asdon"),
    SYBERSCRIBE("syberscribe"),
    SSC("ssc"),
    BEACON("beacon"),
    CAPPAGH("cappagh"),
    GALWAY_CLINIC("galwayClinic")
}
