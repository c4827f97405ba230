/*
 * Stores two timestamp strings, both defaulting to "0", in a dedicated preferences file.
 */
package app.prefs

object BaseConfig : PrefsStore() {
    override fun getPrefsName(): String {
        return "creation_photo_base_config"
    }

    private val categoryTsProp = stringPref("0")
    private val resourceTsProp = stringPref("0")

    var categoryTs: String? by categoryTsProp
    var resourceTs: String? by resourceTsProp
}
