/*
 * Turns the stored IAB TCF v2 preferences into two yes-or-no decisions, one for using the
 * advertising ID and one for location. parseConsent checks only whether a TC string exists, then
 * builds a TcfConsentReader to test vendor, purpose and special-feature bits. The results are kept
 * in companion properties, so every instance shares them and ConsentManager reads them directly.
 */
package consent

import android.content.Context
import android.util.Log
import rtb.core.RtbLog
import rtb.core.Taggable

internal class GdprConsent : Taggable {
  private var consentString: String? = null

  /**
   * Load the IABTCF_TCString (v2) consent string and derive the advertising and location consent.
   */
  fun parseConsent(context: Context) {
    val prefs =
      context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    val v2 = prefs.getString("IABTCF_TCString", null)
    // The presence of the string alone selects version 2; its contents are stored but not decoded
    // here.
    val tcfVersion = if (v2 != null) {
      if (RtbLog.isLoggable(Log.VERBOSE)) {
        RtbLog.v(this, "Found consent string v2")
      }
      2
    } else {
      if (RtbLog.isLoggable(Log.VERBOSE)) {
        RtbLog.v(this, "No consent string found")
      }
      -1
    }
    if (RtbLog.isLoggable(Log.VERBOSE)) {
      RtbLog.v(this, "Reading consent string from shared preferences: $v2")
    }
    consentString = v2
    advertisingConsent = when (tcfVersion) {
      2 -> {
        val tcfReader = TcfConsentReader(context)
        // Requires consent for vendor 377 and purpose 1, while purposes 7 and 10 each pass either
        // by consent or by the legitimate interest of both the vendor and that purpose; && binds
        // tighter than ||, so each alternative groups as written. For example, purpose bits
        // "1000001000" pass 1 and 7 but not 10, so the result then depends on the
        // legitimate-interest bits for vendor 377 and purpose 10.
        val advertisingConsent = tcfReader.checkConsent(377,
          tcfReader.vendorConsents, "vendor"
        )&&
          tcfReader.checkConsent(1,
            tcfReader.purposeConsents, "purpose"
          )&&
          (tcfReader.checkConsent(7, tcfReader.purposeConsents, "purpose")||
            tcfReader.checkConsent(
              377,
              tcfReader.vendorLegitimateInterests, "legitimate interest for vendor"
            )&&
            tcfReader.checkConsent(
              7, tcfReader.purposeLegitimateInterests,
              "legitimate interest for purpose"
            )) &&
          (tcfReader.checkConsent(10, tcfReader.purposeConsents, "purpose")||
            tcfReader.checkConsent(
              377, tcfReader.vendorLegitimateInterests,
              "legitimate interest for vendor"
            )&&
            tcfReader.checkConsent(
              10, tcfReader.purposeLegitimateInterests,
              "legitimate interest for purpose"
            ))
        // Location also needs special feature 1, so it can only be true when advertising consent
        // is true.
        locationConsent = (advertisingConsent&&
          tcfReader.checkConsent(
            1, tcfReader.specialFeaturesOptIns,
            "special feature"
          ))
        advertisingConsent
      }
      else -> {
        // Without a TC string both values reset to null, and hasAdvertisingConsent then falls back
        // to its default.
        locationConsent = null
        null
      }
    }
    if (RtbLog.isLoggable(Log.VERBOSE)) {
      RtbLog.v(this, "Parsed Acme consent for advertising ID: $advertisingConsent")
    }
    if (RtbLog.isLoggable(Log.VERBOSE)) {
      RtbLog.v(this, "Parsed Acme consent for location: $locationConsent")
    }
  }

  fun getConsentString(): String? {
    return consentString
  }

  override fun getTag(): String = "RTBGDPRConsentImplementation"

  companion object {
    /**
     * Consent for the advertising ID, or null when no v2 consent string is stored.
     */
    var advertisingConsent: Boolean? = null
      private set
    var locationConsent: Boolean? = null
      private set
  }
}
