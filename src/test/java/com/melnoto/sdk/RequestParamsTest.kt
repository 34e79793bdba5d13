package com.melnoto.sdk

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rtb.request.BidRequestParams

/** The SDK initializes once per process, so each of these classes runs in a process of its own. */
@RunWith(RobolectricTestRunner::class)
class RequestParamsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun params() = BidRequestParams(7, "com.example.app").toParamMap()

    @After
    fun tearDown() {
        RTBSDKManager.isPaid = null
        RTBSDKManager.isChildDirected = null
        RTBSDKManager.useGeoLocation = false
    }

    @Test
    fun theRequestCarriesAppPlacementStatusAndLocationWhenAllowed() {
        RTBFullscreenAd(app)
        val plain = params()
        assertEquals("Melnoto SDK", plain["app_name"])
        assertEquals("1.1.0", plain["app_version"])
        assertEquals("Android", plain["platform"])
        assertEquals("7", plain["placement"])
        assertEquals("com.example.app", plain["bundle"])
        assertFalse("paid" in plain || "coppa" in plain || "latitude" in plain)

        RTBSDKManager.isPaid = false
        RTBSDKManager.isChildDirected = true
        assertEquals("0", params()["paid"])
        assertEquals("1", params()["coppa"])

        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, Location("test").apply {
            latitude = 37.5
            longitude = 23.25
        })
        RTBSDKManager.useGeoLocation = true
        assertFalse("latitude" in params())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals("37.5", params()["latitude"])
        assertEquals("23.25", params()["longitude"])
        RTBSDKManager.useGeoLocation = false
        assertFalse("latitude" in params())
    }
}
