/*
 * Reads the five IAB TCF binary strings from the app's default preferences once, at construction,
 * and answers whether a given 1-based position holds '1'. The values are a snapshot, so a new
 * reader is needed to see later changes.
 */
package consent

import android.content.Context
import android.util.Log
import rtb.core.RtbLog
import rtb.core.Taggable

/**
 * Util that reads shared preferences for IAB TCF 2.0.
 */
internal class TcfConsentReader(context: Context) : Taggable {
  /**
   * Each of these is null when its key is absent, and any check against a null string returns
   * false.
   */
  val vendorConsents: String?
  val vendorLegitimateInterests: String?
  val purposeConsents: String?
  val purposeLegitimateInterests: String?
  val specialFeaturesOptIns: String?

  fun checkConsent(
    index: Int, binaryString: String?,
    tag: String
  ): Boolean {
    if (RtbLog.isLoggable(Log.VERBOSE)) {
      RtbLog.v(this, "Checking consent for $tag id: $index")
    }
    if (binaryString == null) {
      if (RtbLog.isLoggable(Log.ERROR)) {
        RtbLog.e(this, "Required binary string is null")
      }
      return false
    }
    // Index 0, negative indexes and positions past the end return false instead of throwing.
    if (index < 1 || index > binaryString.length) {
      if (RtbLog.isLoggable(Log.ERROR)) {
        RtbLog.e(
          this, "Index:" + index + " not within bounds of the binary string" +
            " of length:" + binaryString.length
        )
      }
      return false
    }
    // For example, with "0110", index 2 reads the character at position 1, which is '1', so the
    // result is true; any character other than '1' counts as no.
    val consent = binaryString[index - 1] == '1'
    if (RtbLog.isLoggable(Log.VERBOSE)) {
      val consentMessage = if (consent) "enabled" else "disabled"
      RtbLog.v(this, "$tag id: $index is $consentMessage")
    }
    return consent
  }

  fun readPreferenceString(context: Context, preferenceKey: String): String? {
    val sp = context.getSharedPreferences(
      context.packageName + "_preferences",
      Context.MODE_PRIVATE
    )
    val binaryString = sp.getString(preferenceKey, null)
    if (binaryString == null) {
      if (RtbLog.isLoggable(Log.ERROR)) {
        RtbLog.e(this, "Value for $preferenceKey not found in shared preferences")
      }
    } else {
      if (RtbLog.isLoggable(Log.VERBOSE)) {
        RtbLog.v(this, "Found binary string for key $preferenceKey:\n$binaryString")
      }
    }
    return binaryString
  }

  /**
   * Assigns each declared val exactly once from preferences, using the same file that
   * ConsentManager watches.
   */
  init {
    vendorConsents = readPreferenceString(context, "IABTCF_VendorConsents")
    vendorLegitimateInterests = readPreferenceString(context, "IABTCF_VendorLegitimateInterests")
    purposeConsents = readPreferenceString(context, "IABTCF_PurposeConsents")
    purposeLegitimateInterests = readPreferenceString(context,
      "IABTCF_PurposeLegitimateInterests")
    specialFeaturesOptIns = readPreferenceString(context,
      "IABTCF_SpecialFeaturesOptIns")
  }
  override fun getTag(): String = "RTBTCF2ConsentReader"
}
