/*
 * Bridges broadcasts from RTBFullscreenActivity back to the RTBFullscreenAd that registered this
 * receiver. A click broadcast is posted to the ad's main handler as a click callback. The finish
 * broadcast unregisters the ad's current receiver from the stored activity, clears the ad's
 * activity and receiver references, and reports that the app resumed. Once those references are
 * cleared, the guard at the top ignores further broadcasts until show registers a new receiver.
 */
package com.melnoto.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import rtb.core.RtbLog

/**
 * A Broadcast Receiver that will be used to communicate from activity to the Fullscreen Ad instance.
 *
 * @param fullscreenAd The reference to the fullscreen ad instance in order to call the respective delegate
 * methods.
 */
class RTBFullscreenAdBroadcastReceiver(
    private val fullscreenAd: RTBFullscreenAd
) : BroadcastReceiver() {

    /**
     * Handles the click and finish actions sent by the fullscreen activity.
     *
     * @param context In this case the hosting activity
     * @param intent  The intent that will be received and contains the requested action type.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Ignore broadcasts once the receiver has been released.
        if (fullscreenAd.broadcastReceiver == null) return

        // Any action other than these two is ignored.
        when (intent.action) {
            "RTB_FULLSCREEN_ACTIVITY_AD_CLICKED" -> {
                // The ad's handler is reused so the click callback runs on the main thread, like
                // the ad's other notifications.
                fullscreenAd.mainHandler.post { notifyRecordClick(fullscreenAd) }
            }

            "RTB_FULLSCREEN_ACTIVITY_FINISH" -> {
                // Get the related activity
                val activity = fullscreenAd.activity
                // Get the broadcast receiver
                val receiver = fullscreenAd.broadcastReceiver

                // The logger is taken from the ad so messages carry its tag.
                val logger = fullscreenAd.logger

                // Unregister to avoid leaks.
                if (activity != null && receiver != null) {
                    // unregisterReceiver throws IllegalArgumentException when the receiver is not
                    // registered, so a repeated finish is only logged.
                    try {
                        activity.unregisterReceiver(receiver)
                    } catch (exception: IllegalArgumentException) {
                        if (RtbLog.isLoggable(Log.DEBUG)) {
                            RtbLog.printChunked(
                                Log.DEBUG,
                                RtbLog.withTag(logger, "Broadcast receiver already unregistered!")
                            )
                        }
                    }
                }

                // Erase references.
                fullscreenAd.let {
                    // Dropping the activity reference keeps the ad from holding the finished
                    // screen.
                    it.activity = null
                    // A null receiver makes the guard above ignore later broadcasts.
                    it.broadcastReceiver = null
                }

                // This callback is made directly rather than posted, and it uses the fixed network
                // name.
                fullscreenAd.delegate?.fullscreenAdDidResumeAfterAd(
                    fullscreenAd = fullscreenAd,
                    networkName = fullscreenAd.networkName
                )
            }
        }
    }

    private companion object {
        /**
         * The fixed network name is reported, since this path only serves ads shown by the SDK's
         * own activity.
         */
        private fun notifyRecordClick(fullscreenAd: RTBFullscreenAd) {
            fullscreenAd.delegate?.fullscreenAdDidRecordClick(fullscreenAd, fullscreenAd.networkName)
        }
    }
}
