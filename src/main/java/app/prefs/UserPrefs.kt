/*
 * Stores per-user launch and consent state in its own preferences file; firstOpen starts true,
 * agreeProtocol false, the counters at zero and lastOpen empty.
 */
package app.prefs

object UserPrefs : PrefsStore() {
    override fun getPrefsName(): String {
        return "creation_photo_user_property"
    }

    private val firstOpenProp = booleanPref(true)
    private val agreeProtocolProp = booleanPref(false)
    private val sessionCntProp = intPref(0)
    private val lastOpenProp = stringPref("")
    private val sessionDayProp = intPref(0)

    var firstOpen: Boolean by firstOpenProp
    var agreeProtocol: Boolean by agreeProtocolProp
    var sessionCnt: Int by sessionCntProp
    var lastOpen: String? by lastOpenProp
    var sessionDay: Int by sessionDayProp
}
