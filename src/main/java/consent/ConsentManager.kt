/*
 * Tracks the user's privacy choices and the Google advertising ID for the SDK. init parses the
 * stored TCF string, loads the US privacy string, and registers a preference listener that reloads
 * either value when its key changes. It also starts a thread that fetches the advertising ID.
 * hasAdvertisingConsent uses the parsed GDPR result or the US opt-out flag, and advertisingId
 * withholds the fetched ID when consent is false. The fetch thread sets initialized and then runs
 * and clears pendingCallbacks under the object's lock.
 */
package consent

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.melnoto.sdk.RTBSDKManager
import kotlin.concurrent.thread
import rtb.core.RtbLog
import rtb.core.Taggable

internal object ConsentManager : Taggable {
  private val gdprConsent = GdprConsent()
  private val usPrivacy = UsPrivacy()
  /**
   * Written by the fetch thread and read only through advertisingId, which hides it when consent
   * is missing.
   */
  private var obtainedAdvertisingId: String? = null
  /**
   * Stays null until a fetch succeeds, and is then set from the same Play Services result as the
   * ID.
   */
  var limitAdTracking: Boolean? = null

  val hasAdvertisingConsent: Boolean
    get() {
      if (RTBSDKManager.isGDPRApplies) {
        // Reads the companion value stored by the latest parseConsent; when it is null because no
        // v2 string exists, the getter falls through to true.
        val advertisingConsent = GdprConsent.advertisingConsent
        if (advertisingConsent != null) {
          return advertisingConsent
        }
      } else {
        // For example, "1YYN" has 'Y' at index 2 and gives false, while "1YNN", a null string or a
        // string of another length gives true.
        val usPrivacyString = usPrivacy.getUsPrivacyString()
        
        /**
         * A US privacy string of 4 characters whose 3rd character is Y means the user
         * has opted out of the sale of their data.
         */
        if (!usPrivacyString.isNullOrEmpty()
            && usPrivacyString.length == 4
            && usPrivacyString[2] == 'Y'
        ) {
          return false
        }
      }
      // This is the default when nothing says no: GDPR applies but nothing was parsed, or the US
      // string shows no opt-out.
      return true
    }

  val gdprConsentString: String?
    get() = gdprConsent.getConsentString()

  val usPrivacyString: String?
    get() = usPrivacy.getUsPrivacyString()

  /**
   * Returns null whenever consent is missing, even if an ID was fetched.
   */
  val advertisingId: String?
    get() = if (hasAdvertisingConsent) obtainedAdvertisingId else null
  /**
   * Becomes true once the fetch attempt ends, whether or not an ID was obtained.
   */
  var initialized = false
    private set
  /**
   * fetchAdvertisingId runs and clears this list while holding the object's monitor, the same lock
   * init takes.
   */
  private val pendingCallbacks = ArrayList<Function0<Unit>>()
  private val preferenceListeners = ArrayList<SharedPreferences.OnSharedPreferenceChangeListener>()

  @Synchronized
  fun init(context: Context) {
    // Consent is loaded synchronously, so hasAdvertisingConsent reflects the stored preferences as
    // soon as init returns.
    gdprConsent.parseConsent(context)
    usPrivacy.init(context)
    // This is the same file that GdprConsent and TcfConsentReader read, so the listener sees
    // changes to the IAB keys they parse.
    val sp = context.getSharedPreferences(
      context.packageName + "_preferences",
      Context.MODE_PRIVATE
    )
    // Registered on every init call, so repeated init adds more listeners that each react to the
    // same change.
    // Shared preferences hold their listeners weakly, so the list keeps each one alive.
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
      onPreferenceChanged(
        context,
        this,
        sharedPreferences,
        key
      )
    }
    preferenceListeners.add(listener)
    sp.registerOnSharedPreferenceChangeListener(listener)
    // The advertising ID is fetched on a background thread.
    thread {
      fetchAdvertisingId(context)
    }
  }

  fun fetchAdvertisingId(context: Context) {
    // Without Play Services the ID keeps its previous value and only the warning below is logged.
    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
      == ConnectionResult.SUCCESS
    ) {
      try {
        val idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        obtainedAdvertisingId = idInfo.id
        limitAdTracking = idInfo.isLimitAdTrackingEnabled
        if (RtbLog.isLoggable(Log.VERBOSE)) {
          RtbLog.v(this, "Obtained Google Advertising ID.")
        }
      } catch (t: Throwable) {
        // Errors as well as exceptions are caught, so the thread still reaches the code that marks
        // initialization and runs the callbacks.
        if (RtbLog.isLoggable(Log.ERROR)) {
          RtbLog.e(
            this,
            """
                Error when obtaining Google Advertising ID!
                ${Log.getStackTraceString(t)}
                """.trimIndent()
          )
        }
      }
    }
    if (obtainedAdvertisingId == null) {
      if (RtbLog.isLoggable(Log.WARN)) {
        RtbLog.w(this, "Failed to obtain advertising ID.")
      }
    }
    // Set even when the fetch failed, so waiting code does not depend on an ID being present.
    initialized = true
    // Each queued callback runs on this fetch thread while the lock is held, and the list is then
    // emptied so that none runs twice.
    synchronized(this) {
      pendingCallbacks.forEach { f ->
        f()
      }
      pendingCallbacks.clear()
    }
  }

  private fun onPreferenceChanged(
    context: Context,
    consentManager: ConsentManager,
    sharedPreferences: SharedPreferences,
    key: String?
  ) {
    // Only a change to the TC string triggers a reparse; the purpose and vendor bit strings are
    // reread as part of that reparse.
    if (key == "IABTCF_TCString") {
      /** Reload the consent string on the current looper, or the main looper if there is none */
      Handler(Looper.myLooper()?:Looper.getMainLooper()).post {
        consentManager.reloadGdprConsent(
          consentManager,
          context
        )
      }
    } else if (key == "IABUSPrivacy_String") {
      // The US string is reloaded directly on the thread that delivered the change, without
      // posting.
      consentManager.usPrivacy.init(context)
    }
  }

  private fun reloadGdprConsent(
    consentManager: ConsentManager,
    context: Context
  ) {
    if (RtbLog.isLoggable(Log.VERBOSE)) {
      RtbLog.v(consentManager, "SharedPreferences value for IAB consent string changed.")
    }
    // parseConsent builds a fresh TcfConsentReader, so all the binary strings are read again from
    // preferences.
    consentManager.gdprConsent.parseConsent(context)
  }

  override fun getTag(): String = "RTBConsentHelper"
}
