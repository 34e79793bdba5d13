/*
 * Reads the device's last known location, but only when the SDK's geolocation switch is on and a
 * location manager has been assigned. applicationContext and locationManager are shared state that
 * callers must set before latitude or longitude are read. Because applicationContext is lateinit,
 * reading it before assignment throws, and that error is not caught below. Each read of latitude
 * or longitude runs its own lookup, so the two values can come from different fixes.
 */
package device.info

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.util.Log
import com.melnoto.sdk.RTBSDKManager
import rtb.core.RtbLog
import rtb.core.Taggable
import java.lang.ref.WeakReference

object GeoHelper : Taggable {

    /**
     * Held weakly: if the context has been collected, get() yields null, both permission checks
     * compare null with PERMISSION_GRANTED and come out false, and no location is read.
     */
    lateinit var applicationContext: WeakReference<Context>
    var locationManager: LocationManager? = null

    val latitude: Float?
        get() = getLocation()?.latitude?.toFloat()

    val longitude: Float?
        get() = getLocation()?.longitude?.toFloat()

    override fun getTag(): String = "RTBGeoHelper"

    fun getLocation(): Location? {
        if (!RTBSDKManager.useGeoLocation) {
            if (RtbLog.isLoggable(Log.VERBOSE)) {
                RtbLog.printChunked(Log.VERBOSE, RtbLog.withTag(this, "Geo tracking disabled."))
            }
            return null
        }
        var location: Location? = null
        if (locationManager == null) {
            if (RtbLog.isLoggable(Log.ERROR)) {
                RtbLog.printChunked(Log.ERROR, RtbLog.withTag(this, "Location Manager not initialized"))
            }
            return null
        }
        locationManager?.let { locationManager ->
            try {
                val coarseLocationPermissionGranted: Boolean
                val gpsPermissionGranted =
                    applicationContext.get()?.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                // Fine permission implies coarse access, so the coarse check is skipped.
                if (gpsPermissionGranted)
                    coarseLocationPermissionGranted = true
                else {
                    coarseLocationPermissionGranted =
                        applicationContext.get()?.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                }
                // Fine permission uses the passive provider. Otherwise, coarse permission falls
                // back to the network provider. If the passive provider is disabled while fine
                // permission is held, the network branch runs instead. Either provider can still
                // return null when it has no cached fix.
                if (gpsPermissionGranted && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    if (RtbLog.isLoggable(Log.VERBOSE)) {
                        RtbLog.printChunked(Log.VERBOSE, RtbLog.withTag(this, "Accessing fine location."))
                    }
                    location =
                        locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                } else if (coarseLocationPermissionGranted && locationManager.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER
                    )
                ) {
                    if (RtbLog.isLoggable(Log.VERBOSE)) {
                        RtbLog.printChunked(Log.VERBOSE, RtbLog.withTag(this, "Accessing coarse location."))
                    }
                    location =
                        locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

                } else {

                    if (RtbLog.isLoggable(Log.VERBOSE)) {
                        RtbLog.printChunked(Log.VERBOSE, RtbLog.withTag(this, "No location permissions granted."))
                    }
                }
            } catch (e: SecurityException) {
                // Reached when a provider call refuses access; location stays null and null is
                // returned.
                if (RtbLog.isLoggable(Log.ERROR))
                    RtbLog.printChunked(Log.ERROR, RtbLog.withTag(this, "Error obtaining location: ${e.message}"))
                if (RtbLog.isLoggable(Log.VERBOSE)) {
                    RtbLog.printChunked(Log.VERBOSE, RtbLog.withTag(this, "Failed to obtain location."))
                }
            }
        }
        return location
    }
}
