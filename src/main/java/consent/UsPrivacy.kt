package consent

import android.content.Context

/**
 * Holds the IAB US privacy string that the app stored in its default shared preferences.
 */
internal class UsPrivacy {
  private var usPrivacyString: String? = null

  fun init(context: Context) {
    usPrivacyString = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
      .getString("IABUSPrivacy_String", null)
  }

  fun getUsPrivacyString(): String? {
    return usPrivacyString
  }
}
