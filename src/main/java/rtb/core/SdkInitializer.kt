/*
 * Performs one-time SDK setup from a Context: it initialises consent handling, gives the location
 * helper the application context and the location service, and records the app's label and version
 * name. The flag is set before any step runs, so repeated or concurrent calls return at once, even
 * if the first call failed partway.
 */
package rtb.core

import android.content.Context
import android.location.LocationManager
import device.info.AppInfo
import device.info.GeoHelper
import consent.ConsentManager
import java.lang.ref.WeakReference

object SdkInitializer {
    private var initialized = false

    @Synchronized
    fun init(context: Context) {
        if (initialized) return
        initialized = true

        ConsentManager.init(context)

        GeoHelper.applicationContext = WeakReference(context.applicationContext)
        GeoHelper.locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        AppInfo.appName = context.applicationContext.packageManager
            .getApplicationLabel(
                context.packageManager.getApplicationInfo(
                    context.applicationContext.packageName,
                    0
                )
            ).toString()
        AppInfo.versionName = context.applicationContext.packageManager
            .getPackageInfo(context.applicationContext.packageName, 0).versionName
    }
}
