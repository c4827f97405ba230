/*
 * Returns a device identifier string: the secure Android ID, else the Wi-Fi MAC address, else an
 * empty string on any failure.
 */
package app.image.loader

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.provider.Settings
import android.text.TextUtils

@SuppressLint("HardwareIds")
object DeviceIdHelper {
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        return try {
            // A null result here fails the non-null String assignment, and the catch below turns
            // that into an empty string.
            val id: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (TextUtils.isEmpty(id)) {
                // Fall back to the Wi-Fi MAC address without separators
                val wifi = context.applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager?
                if (null != wifi) {
                    val info = wifi.connectionInfo
                    // A null connection info or MAC address throws here and also ends in the
                    // empty-string result.
                    val macAddress: String = info.macAddress
                    macAddress.replace(":", "")
                } else id
            } else id
        } catch (e: Exception) {
            ""
        }
    }
}
