/*
 * Loads and presents a fullscreen ad, choosing between a matching DSP adapter and the SDK's own
 * fullscreen activity. load hands the adapters and configuration to a signal collector. The
 * ad-server result then arrives on requestListener, which stores the response and either passes
 * the creative to the adapter whose bidderName matches the winning bidder or reports the ad
 * directly. Adapter events come back through dspInteractionListener, which records the adapter
 * that reported an ad in currentDspAdapter. show prefers that adapter; otherwise showLoadedAd
 * launches RTBFullscreenActivity and registers a receiver that turns the activity's click and
 * finish broadcasts into delegate calls. loadedResponse gates load and is cleared by a show, a
 * failed request or an adapter's load failure.
 */
package com.melnoto.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.bidrequest.FullscreenAdLoader
import app.bidrequest.RequestListener
import com.melnoto.sdk.internal.adformats.fullscreen.RTBFullscreenActivity
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPInterstitialDelegate
import com.melnoto.sdk.protocols.RTBDSPInterstitialProtocol
import rtb.core.RtbLog
import rtb.core.SdkInitializer
import rtb.core.Taggable
import response.RtbResponse
import ad.signal.FullscreenSignalCallback

/**
 * RTBFullscreenAd is a class that represents a fullscreen ad unit.
 *
 * @param context: pass application context.
 *
 */
class RTBFullscreenAd(context: Context) {
    /**
     * The lambda supplies the tag returned by getTag, and every log line in this class and in the
     * broadcast receiver is built with RtbLog.withTag on this logger.
     */
    internal val logger = Taggable { getTag() }
    /**
     * This fixed name goes to the delegate for ad-server outcomes and for ads shown by the SDK's
     * own activity. Adapter callbacks forward the adapter's own networkName instead.
     */
    internal val networkName = "ExampleExchange"

    /** The ad requester that reports to [requestListener] */
    internal val adLoader = FullscreenAdLoader()

    /**
     * The ad-server callbacks, the pause after launch, and clicks relayed by the receiver are
     * posted here, so those delegate calls run on the main thread whatever thread the request
     * result arrives on.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    /** Keep any loaded response from the primary adserver */
    private var loadedResponse: RtbResponse? = null

    /** The Broadcast Receiver that will be used to communicate from activity to the Fullscreen Ad instance */
    internal var broadcastReceiver: RTBFullscreenAdBroadcastReceiver? = null

    /** The activity that will be used */
    internal var activity: Activity? = null

    /** The signal collector used to collect signal from each dsp */
    private val signalCollector = RTBDSPSignalCollector()

    /** The current dsp adapter that won the auction */
    internal var currentDspAdapter: RTBDSPInterstitialProtocol? = null

    /** The delegate callback */
    var delegate: RTBFullscreenDelegate? = null

    /** Allow users to set any DSP adapters, in order to receive creatives from any DSP network */
    var dspAdapters: List<RTBDSPInterstitialProtocol>? = null
        set(value) {
            // The list must be set before load so the signal collector and requestListener see it.
            // A null list sends every response down the SDK's own display path.
            field = value
            // Every adapter in the new list gets dspInteractionListener as its delegate, so its
            // load, click and pause events reach this ad.
            field?.forEach { dspAdapter ->
                dspAdapter.adDelegate = dspInteractionListener
            }
        }

    /**
     * A [RequestListener] that handles the response from the ad server.
     */
    private val requestListener = object : RequestListener {
        override fun requestDidSuccess(response: RtbResponse) {
            if (RtbLog.isLoggable(Log.DEBUG)) {
                RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(logger, "Success: $response"))
            }

            // The price macro in the creative is replaced with the bid price. For example, with
            // pricingCPM 1.5 the text "${AUCTION_PRICE}" becomes "1.5".
            response.adCreative =
                response.adCreative.replace("\${AUCTION_PRICE}", response.pricingCPM.toString())

            // Keep a reference for the response
            loadedResponse = response

            // Prepare dsp adapter
            currentDspAdapter = null
            // If two adapters share a bidderName, the first one wins. A null list or no match
            // falls to the else branch.
            val dspAdapter = dspAdapters?.firstOrNull {
                (it.bidderName == response.bidder)
            }

            if (dspAdapter != null) {
                if (RtbLog.isLoggable(Log.DEBUG)) {
                    RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(logger, "Will pass the ad to ${response.bidder}"))
                }

                // The impression URL gets the same price substitution. A null impressionUrl stays
                // null.
                val rtbBidderExtraInfo = RTBBidderExtraInfo(
                    clickUrl = response.clickUrl,
                    impressionUrl = response.impressionUrl?.replace("\${AUCTION_PRICE}", response.pricingCPM.toString())
                )

                // Pass the ad to the dsp adapter, will trigger callbacks

                dspAdapter.renderCreative(
                    creative = response.adCreative,
                    extraInfo = rtbBidderExtraInfo
                )
            } else {
                // Because currentDspAdapter was reset above, a later show falls through to
                // showLoadedAd with this stored response.
                mainHandler.post {
                    // Notify the callers for ad load
                    notifyDelegateReceivedAd(this@RTBFullscreenAd, response)
                }
            }
        }

        override fun requestDidFail(errorMessage: String) {
            if (RtbLog.isLoggable(Log.DEBUG)) {
                RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(logger, "Failure: $errorMessage"))
            }

            // Empty previous loaded ad
            loadedResponse = null
            // Clearing both makes show return false and lets load run again.
            currentDspAdapter = null

            mainHandler.post {
                // Notify the callers
                notifyDelegateFailedToReceiveAd(this@RTBFullscreenAd, errorMessage)
            }
        }
    }

    /**
     * This listener relays each adapter event to the delegate, passing on the network name the
     * adapter supplies.
     */
    private val dspInteractionListener = object : RTBDSPInterstitialDelegate {
        override fun dspAdViewDidReceiveAd(ad: RTBDSPInterstitialProtocol, networkName: String) {
            if (RtbLog.isLoggable(Log.DEBUG)) {
                RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(logger, "for DSP adapter with name: $networkName"))
            }

            // currentDspAdapter is set here, not when renderCreative is called, so show only uses
            // an adapter after it has reported a ready ad.
            currentDspAdapter = ad

            // The price comes from the stored response and falls back to 0F when none is held.
            delegate?.fullscreenAdDidReceiveAd(
                fullscreenAd = this@RTBFullscreenAd,
                priceCPM = loadedResponse?.pricingCPM ?: 0F,
                networkName = networkName
            )
        }

        // The held response is dropped, so show returns false and load may run again.
        override fun dspAdViewDidFailToReceiveAd(ad: RTBDSPInterstitialProtocol, errorMessage: String, networkName: String) {
            if (RtbLog.isLoggable(Log.DEBUG)) {
                RtbLog.printChunked(
                    Log.DEBUG,
                    RtbLog.withTag(logger, "error: $errorMessage - for DSP adapter with name: $networkName")
                )
            }
            loadedResponse = null

            delegate?.fullscreenAdDidFailToReceiveAd(
                fullscreenAd = this@RTBFullscreenAd,
                error = errorMessage,
                networkName = networkName
            )
        }

        override fun dspAdViewDidRecordClick(ad: RTBDSPInterstitialProtocol, networkName: String) {
            if (RtbLog.isLoggable(Log.DEBUG)) {
                RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(logger, "for DSP adapter with name: $networkName"))
            }

            delegate?.fullscreenAdDidRecordClick(
                fullscreenAd = this@RTBFullscreenAd,
                networkName = networkName
            )
        }

        override fun dspAdViewDidPauseForAd(ad: RTBDSPInterstitialProtocol, networkName: String) {
            if (RtbLog.isLoggable(Log.DEBUG)) {
                RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(logger, "for DSP adapter with name: $networkName"))
            }

            delegate?.fullscreenAdDidPauseForAd(
                fullscreenAd = this@RTBFullscreenAd,
                networkName = networkName
            )
        }

        override fun dspAdViewDidResumeAfterAd(ad: RTBDSPInterstitialProtocol, networkName: String) {
            if (RtbLog.isLoggable(Log.DEBUG)) {
                RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(logger, "for DSP adapter with name: $networkName"))
            }

            delegate?.fullscreenAdDidResumeAfterAd(
                fullscreenAd = this@RTBFullscreenAd,
                networkName = networkName
            )
        }
    }

    /**
     * The application context is passed rather than the given one, so whatever the initializer
     * keeps is not tied to an Activity's lifetime.
     */
    init {
        // Init sdk
        SdkInitializer.init(context.applicationContext)
    }

    /**
     * The helpers take the ad explicitly because companion members have no instance of their own.
     */
    private companion object {
        fun getTag(): String {
            return "RTBFullscreenAd"
        }

        /**
         * This is called after showLoadedAd starts the activity, and reports the fixed network
         * name.
         */
        private fun notifyDelegatePause(fullscreenAd: RTBFullscreenAd) {
            fullscreenAd.delegate?.fullscreenAdDidPauseForAd(
                fullscreenAd = fullscreenAd,
                networkName = fullscreenAd.networkName
            )
        }

        private fun notifyDelegateReceivedAd(fullscreenAd: RTBFullscreenAd, response: RtbResponse) {
            fullscreenAd.delegate?.fullscreenAdDidReceiveAd(
                fullscreenAd = fullscreenAd,
                priceCPM = response.pricingCPM,
                networkName = fullscreenAd.networkName
            )
        }

        private fun notifyDelegateFailedToReceiveAd(fullscreenAd: RTBFullscreenAd, errorMessage: String) {
            fullscreenAd.delegate?.fullscreenAdDidFailToReceiveAd(
                fullscreenAd = fullscreenAd,
                error = errorMessage,
                networkName = fullscreenAd.networkName
            )
        }
    }

    /**
     * Load with configuration.
     *
     * @param configuration The request configuration.
     */
    fun load(configuration: RTBFullscreenRequestConfiguration): Boolean {
        // If stored response is not null do not proceed
        if (loadedResponse != null) {
            // load refuses while a response is held, returning false without making any request.
            if (RtbLog.isLoggable(Log.ERROR)) {
                RtbLog.printChunked(
                    Log.ERROR,
                    RtbLog.withTag(
                        logger,
                        "Cannot load a new ad when ad is already loaded, " +
                            "to present the ad call show(activity) method."
                    )
                )
            }
            return false
        }

        if (RtbLog.isLoggable(Log.DEBUG)) {
            RtbLog.printChunked(
                Log.DEBUG,
                RtbLog.withTag(
                    logger,
                    "Will load with placementId: ${configuration.placementId}, for appId: ${configuration.bundleId}"
                )
            )
        }

        // Proceed with the load
        adLoader.listener = requestListener
        // The callback carries this ad and the configuration, and the ad-server outcome later
        // reaches requestListener, which was attached just above.
        signalCollector.collectSignal(
            dsps = dspAdapters,
            completion = FullscreenSignalCallback(
                fullscreenAd = this@RTBFullscreenAd,
                fullscreenConfiguration = configuration
            )
        )
        // A true result means the request started, not that an ad loaded. The outcome arrives
        // later through the delegate.
        return true
    }

    /**
     * Show loaded ad.
     * The logic is
     * 1. Use the dsp adapter that won the auction if available
     * 2. Otherwise use the primary adserver [RtbResponse].
     *
     * @param activity The activity that will be used to start the fullscreen ad activity
     *
     * @return A Boolean value to declare if the method was called appropriately
     */
    fun show(activity: Activity): Boolean {
        // When an adapter has reported an ad, its own show result is returned, and once it shows
        // the ad is no longer held. With no adapter set, the SDK's activity path is used, which
        // returns false if no response is held.
        return currentDspAdapter?.show(activity)?.also { shown ->
            if (shown) { loadedResponse = null; currentDspAdapter = null }
        } ?: showLoadedAd(activity)
    }

    /**
     * Same as [show] but displays the given html creative instead.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun showTestAd(activity: Activity, html: String, closeButtonDelay: Int) {

        // Save reference to activity
        this.activity = activity

        // Prepare broadcast receiver
        broadcastReceiver = RTBFullscreenAdBroadcastReceiver(this)
        // This path mirrors showLoadedAd, except that it sends no price extra, posts no pause
        // notification and leaves loadedResponse untouched.
        val intentFilter = IntentFilter().apply {
            addAction("RTB_FULLSCREEN_ACTIVITY_AD_CLICKED")
            addAction("RTB_FULLSCREEN_ACTIVITY_FINISH")
        }

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions. That overload
        // exists only from API 33, so older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(broadcastReceiver, intentFilter)
        }

        // The given HTML and delay replace the stored response's values.
        val intent = Intent(activity, RTBFullscreenActivity::class.java).apply {
            putExtra("com.melnoto.sdk.Intent_Creative", html)
            putExtra("com.melnoto.sdk.Intent_Close_Button_Delay", closeButtonDelay)
        }

        // Start the fullscreen activity
        activity.startActivity(intent)
    }

    /**
     * Entry point for the fullscreen activity.
     */
    private fun showLoadedAd(activity: Activity): Boolean {
        // A local copy lets the null check smart-cast for the rest of the method.
        val response = loadedResponse
        // Sanity check if primary adserver has no response and current adapter is null also.
        if (response == null) {
            if (RtbLog.isLoggable(Log.DEBUG)) {
                RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(logger, "Cannot show fullscreen, ad not loaded"))
            }
            return false
        }

        // Save reference to activity
        this.activity = activity

        // Prepare broadcast receiver
        broadcastReceiver = RTBFullscreenAdBroadcastReceiver(this)
        val intentFilter = IntentFilter().apply {
            addAction("RTB_FULLSCREEN_ACTIVITY_AD_CLICKED")
            addAction("RTB_FULLSCREEN_ACTIVITY_FINISH")
        }

        // As in showTestAd, the three-argument overload is available only from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(broadcastReceiver, intentFilter)
        }

        // Configure the intent
        val intent = Intent(activity, RTBFullscreenActivity::class.java).apply {
            // The creative, price and close delay travel to RTBFullscreenActivity as intent
            // extras.
            putExtra("com.melnoto.sdk.Intent_Creative", response.adCreative)
            putExtra("com.melnoto.sdk.Intent_Price_CPM", response.pricingCPM)
            putExtra("com.melnoto.sdk.Intent_Close_Button_Delay", response.closeButtonDelay)
        }

        // Start the fullscreen activity
        activity.startActivity(intent)

        // Pause is reported only after startActivity has been called, and it is posted to the main
        // thread.
        mainHandler.post {
            notifyDelegatePause(this)
        }

        // Clearing the response allows the next load; a second show without a new load returns
        // false.
        loadedResponse = null // clear reference

        return true
    }
}
