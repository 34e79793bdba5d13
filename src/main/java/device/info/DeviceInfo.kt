/*
 * Exposes read-only device facts as getters that read Build, the http.agent system property and
 * the consent flag again on every access, so nothing is cached here.
 */
package device.info

import android.os.Build
import consent.ConsentManager

object DeviceInfo {
    val osCodename: String
        get() = Build.VERSION.CODENAME

    val osSdkVersion: String
        get() = Build.VERSION.SDK_INT.toString()

    val deviceModel: String?
        get() = Build.MODEL

    val hardware: String
        get() = Build.HARDWARE

    val userAgent: String?
        get() = System.getProperty("http.agent")

    val brand: String
        get() = Build.BRAND

    // 1 when the flag is set, 2 when it is unset or unknown.
    val coppaCode: Int
        get() = if (ConsentManager.limitAdTracking ?: false) 1 else 2
}
