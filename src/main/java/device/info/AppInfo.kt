package device.info

import android.content.Context
import android.telephony.TelephonyManager

/**
 * The host app's name and version, set by the SDK's initializer, and the platform and carrier.
 */
object AppInfo {
    var appName: String? = null
    var versionName: String? = null

    fun getPlatform(): String = "Android"

    /**
     * The network operator's name, or null where there is none.
     */
    fun getCarrier(): String? {
        val telephonyManager = GeoHelper.applicationContext.get()?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephonyManager?.networkOperatorName?.ifEmpty { null }
    }
}
