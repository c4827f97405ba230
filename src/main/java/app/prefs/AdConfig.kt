/*
 * Holds ad display switches in their own preferences file, each stored under its Kotlin property
 * name and defaulting to false.
 */
package app.prefs

object AdConfig : PrefsStore() {
    override fun getPrefsName(): String {
        return "creation_photo_ad_config"
    }

    private val hwAdShowProp = booleanPref(false)
    private val vvAdShowProp = booleanPref(false)
    private val showBackInterAdProp = booleanPref(false)
    private val showHomeNativePopProp = booleanPref(false)
    private val showAlbumNativePopProp = booleanPref(false)

    /**
     * hwAdShow and vvAdShow are read by ChannelHelper.shouldShowAd for the two matching channels.
     */
    var hwAdShow: Boolean by hwAdShowProp
    var vvAdShow: Boolean by vvAdShowProp
    var showBackInterAd: Boolean by showBackInterAdProp
    var showHomeNativePop: Boolean by showHomeNativePopProp
    var showAlbumNativePop: Boolean by showAlbumNativePopProp
}
