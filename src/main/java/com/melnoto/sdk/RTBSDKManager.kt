/*
 * Holds process-wide SDK settings in a single object. Most of them are plain flags read elsewhere;
 * only logLevel pushes its value into RtbLog.
 */
package com.melnoto.sdk

import android.util.Log
import rtb.core.RtbLog

/**
 * A singleton class to allow or disallow specific rules for the SDK
 */
object RTBSDKManager {
    /**
     * The getter returns a constant string on every call.
     */
    val sdkVersion: String
        get() = "1.1.0"

    /**
     * The log level that will be used after every SDK log.
     * Defaults to [Log.INFO].
     *
     */
    var logLevel: Int = Log.INFO
        set(value) {
            field = value
            // RtbLog.minLevel is updated only when this setter runs. The INFO default is not
            // pushed to RtbLog until logLevel is first assigned.
            RtbLog.minLevel = value
        }

    /**
     * Denotes if the user allows the SDK to access geo location.
     * Defaults to false.
     */
    var useGeoLocation: Boolean = false

    /**
     * Control whether GDPR applies to the auction.
     * Defaults to true.
     */
    var isGDPRApplies: Boolean = true

    /**
     * Specify if the user is a child.
     *
     */
    var isChildDirected: Boolean? = null

    /**
     * Determines if test mode is enabled.
     */
    var testModeEnabled: Boolean? = false

    /**
     * Determines if placement is paid or not.
     */
    var isPaid: Boolean? = null
}
