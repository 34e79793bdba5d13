/*
 * Checks that the TCF and US privacy values in the app's default shared preferences decide
 * ConsentManager's advertising consent, and that later writes to them are picked up. Values are
 * written before the ad is created, and later writes go through change, which runs the main looper
 * so posted work has run before each assertion.
 */
package com.melnoto.sdk

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import consent.ConsentManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rtb.request.BidRequestParams

/** The SDK initializes once per process, so each of these classes runs in a process of its own. */
@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same file UsPrivacy reads: the package name plus _preferences, in private mode.
     */
    private val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)

    /** A TCF bit string with consent for exactly the given ids. */
    private fun bits(length: Int, vararg ids: Int) = (1..length).joinToString("") { if (it in ids) "1" else "0" }

    private fun change(key: String, value: String) {
        // Runs a collection first, so a change listener that SharedPreferences holds only weakly
        // would be gone and the new value would not be seen.
        System.gc()
        prefs.edit().putString(key, value).commit()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        // isGDPRApplies is process-wide, so it is reset for whatever runs next.
        RTBSDKManager.isGDPRApplies = true
    }

    @Test
    fun tcfAndUsPrivacyDecideAdvertisingConsentAndAreReadAgainWhenChanged() {
        // bits(10, 1, 7, 10) yields 1000001001, consenting to purposes 1, 7 and 10; vendor 377 is
        // the only one consented among 400.
        prefs.edit()
            .putString("IABTCF_TCString", "CPfirst")
            .putString("IABTCF_VendorConsents", bits(400, 377))
            .putString("IABTCF_PurposeConsents", bits(10, 1, 7, 10))
            .commit()
        // Nothing else runs between the writes and the first check, so constructing the ad is
        // expected to read the stored values.
        RTBFullscreenAd(app)
        assertTrue(ConsentManager.hasAdvertisingConsent)
        assertEquals("CPfirst", BidRequestParams(7, "com.example.app").toParamMap()["gdpr_consent"])

        // Drops purpose 1; the looper only runs during the next change, after which consent is
        // expected to be false.
        prefs.edit().putString("IABTCF_PurposeConsents", bits(10, 7, 10)).commit()
        change("IABTCF_TCString", "CPsecond")
        assertFalse(ConsentManager.hasAdvertisingConsent)
        assertEquals("CPsecond", ConsentManager.gdprConsentString)

        // With GDPR not applying, the TCF values no longer deny consent.
        RTBSDKManager.isGDPRApplies = false
        assertTrue(ConsentManager.hasAdvertisingConsent)
        // In the IAB US privacy format, 1YYN marks an opted-out sale, which is expected to
        // withdraw consent.
        change("IABUSPrivacy_String", "1YYN")
        assertFalse(ConsentManager.hasAdvertisingConsent)
    }
}
