/*
 * Builds a snapshot of device, app, location and consent values at construction and turns it into
 * string parameters for a bid request. Property initializers read DeviceInfo, AppInfo, GeoHelper
 * and ConsentManager once, in declaration order, and then init derives paid and COPPA status from
 * RTBSDKManager. toParamMap later reads only these stored fields. Screen size, density and
 * language start null and are sent only if a caller sets them before toParamMap runs.
 */
package rtb.request

import com.melnoto.sdk.RTBSDKManager
import consent.ConsentManager
import device.info.AppInfo
import device.info.DeviceInfo
import device.info.GeoHelper
import java.io.Serializable

class BidRequestParams(
    partnerId: Int,
    appBundle: String
) : Serializable {

    // Only keys that have a name and values that are set end up in the map.
    fun toParamMap(): HashMap<String, String> {
        val paramMap = hashMapOf<String, String>()
        // Visits every Keys entry; a key whose name is null is skipped, and entries not listed
        // fall to the empty else branch.
        for (key in Keys.values()) {
            when (key) {
                Keys.AD_TYPE -> key.key?.let { k -> adType?.let { adType -> paramMap.put(k, adType.value) } }
                Keys.FORMAT -> key.key?.let { k -> paramMap.put(k, responseFormat) }
                Keys.API -> key.key?.let { k -> paramMap.put(k, apiName) }
                Keys.PARTNER -> key.key?.let { k -> partnerId?.let { partnerId -> paramMap.put(k, partnerId.toString()) } }
                Keys.DEVICE_USER_AGENT -> key.key?.let { k -> userAgent?.let { ua -> paramMap.put(k, ua) } }
                Keys.DEVICE_SCREEN_WIDTH -> key.key?.let { k -> screenWidth?.let { sw -> paramMap.put(k, sw.toString()) } }
                Keys.DEVICE_SCREEN_HEIGHT -> key.key?.let { k -> screenHeight?.let { sh -> paramMap.put(k, sh.toString()) } }
                Keys.DEVICE_DENSITY -> key.key?.let { k -> density?.let { density -> paramMap.put(k, density.toString()) } }
                Keys.DEVICE_LANGUAGE -> key.key?.let { k -> language?.let { lang -> paramMap.put(k, lang) } }
                Keys.APP_VERSION -> key.key?.let { k -> appVersion?.let { appVersion -> paramMap.put(k, appVersion) } }
                Keys.DEVICE_TYPE -> key.key?.let { k -> paramMap.put(k, deviceType.toString()) }
                Keys.PLATFORM -> key.key?.let { k -> platform?.let { platform -> paramMap.put(k, platform) } }
                Keys.APP_BUNDLE -> key.key?.let { k -> paramMap.put(k, appBundle) }
                Keys.APP_NAME -> key.key?.let { k -> appName?.let { name -> paramMap.put(k, name) } }
                Keys.OS_CODENAME -> key.key?.let { k -> paramMap.put(k, osCodename) }
                Keys.DEVICE_MODEL -> key.key?.let { k -> deviceModel?.let { deviceModel -> paramMap.put(k, deviceModel) } }
                Keys.DEVICE_BRAND -> key.key?.let { k -> paramMap.put(k, deviceBrand) }
                // coppaCode is 1 or 2 from DeviceInfo and passes through FlagConverter before
                // being turned into a string.
                Keys.DEVICE_COPPA -> key.key?.let { k -> paramMap.put(k, FlagConverter.convert(coppaCode).toString()) }
                Keys.DEVICE_HARDWARE -> key.key?.let { k -> paramMap.put(k, deviceHardware) }
                Keys.DEVICE_OS_SDK_VERSION -> key.key?.let { k -> paramMap.put(k, osSdkVersion) }
                Keys.CONNECTION_TYPE -> key.key?.let { k -> paramMap.put(k, connectionType) }
                Keys.PAID_STATUS -> key.key?.let { k -> paidStatus?.let { paidStatus -> paramMap.put(k, paidStatus.value.toString()) } }
                Keys.CARRIER -> key.key?.let { k -> carrier?.let { carrier -> paramMap.put(k, carrier) } }
                Keys.LOCATION_TYPE -> key.key?.let { k -> locationSource?.let { source -> paramMap.put(k, source.value.toString()) } }
                // Floats are written with toString, so 52.5f becomes "52.5" with no rounding.
                Keys.DEVICE_LATITUDE -> key.key?.let { k -> latitude?.let { lat -> paramMap.put(k, lat.toString()) } }
                Keys.DEVICE_LONGITUDE -> key.key?.let { k -> longitude?.let { long -> paramMap.put(k, long.toString()) } }
                Keys.COPPA_STATUS -> key.key?.let { k -> coppaStatus?.let { status -> paramMap.put(k, status.value.toString()) } }
                Keys.GDPR_CONSENT_STRING -> key.key?.let { k -> gdprConsentStatus?.let { str -> paramMap.put(k, str) } }
                else -> {}
            }
        }
        return paramMap

    }

    /**
     * Fixed values sent with every request, whatever the device state.
     */
    val adType: AdType? = AdType.BANNER
    val responseFormat: String = "json"
    val apiName: String = "api"
    /**
     * Nullable although the constructor takes a non-null Int, so the partner entry is present
     * whenever its key has a name.
     */
    val partnerId: Int? = partnerId

    val userAgent: String? = DeviceInfo.userAgent
    /**
     * These four start null and stay out of the map unless set after construction.
     */
    var screenWidth: Int? = null
    var screenHeight: Int? = null
    var density: Float? = null
    var language: String? = null
    val appVersion: String? = AppInfo.versionName
    val deviceType: Int = 1
    val platform: String? = AppInfo.getPlatform()
    val appBundle = appBundle
    val appName: String? = AppInfo.appName
    val osCodename: String = DeviceInfo.osCodename
    val deviceModel: String? = DeviceInfo.deviceModel
    val deviceBrand: String = DeviceInfo.brand
    val deviceHardware: String = DeviceInfo.hardware
    val osSdkVersion: String = DeviceInfo.osSdkVersion
    /**
     * A fixed value, not read from the device.
     */
    val connectionType: String = "WIFI"
    val carrier: String? = AppInfo.getCarrier()
    val locationSource: LocationSource? = LocationSource.GPS
    /**
     * Each of these runs its own GeoHelper lookup, so construction performs two location reads and
     * either may come back null.
     */
    val latitude: Float? = GeoHelper.latitude
    val longitude: Float? = GeoHelper.longitude
    val gdprConsentStatus: String? = ConsentManager.gdprConsentString
    val coppaCode: Int = DeviceInfo.coppaCode
    /**
     * Stays null when RTBSDKManager gives no value, which keeps the key out of the map.
     */
    var coppaStatus: CoppaStatus? = null
    var paidStatus: PaidStatus? = null

    /**
     * Runs after all the property initializers above because Kotlin runs initializers and init
     * blocks in textual order; placed above coppaStatus or paidStatus, their null initializers
     * would overwrite what it sets.
     */
    init {
        RTBSDKManager.isPaid?.let { paid ->
            paidStatus = if (paid) PaidStatus.PAID else PaidStatus.FREE
        }
        RTBSDKManager.isChildDirected?.let { childDirected ->
            coppaStatus = if (childDirected) CoppaStatus.SUBJECT_TO_COPPA else CoppaStatus.NOTSUBJECT_TO_COPPA
        }
    }

}
