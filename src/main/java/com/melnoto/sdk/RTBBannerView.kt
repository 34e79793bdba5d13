/*
 * Loads and shows a banner ad of a fixed size, choosing between a matching DSP adapter and the SDK's
 * own AdWebView. load hands the adapters and configuration to a signal collector. The ad-server
 * result then arrives on listener, which either passes the creative to the adapter whose bidderName
 * matches the winning bidder or shows it in an AdWebView child. Adapter events come back through
 * dspInteractionListener, which shows the adapter's view once it reports an ad.
 */
package com.melnoto.sdk

import ad.interaction.AdInteractionDelegate
import ad.signal.BannerSignalCallback
import ad.webview.AdWebView
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.bidrequest.BannerAdLoader
import app.bidrequest.RequestListener
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPBannerDelegate
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol
import response.RtbResponse
import rtb.core.RtbLog
import rtb.core.SdkInitializer
import rtb.core.Taggable

/**
 * RTBBannerView is a view that loads and shows a banner ad of the given size.
 *
 * @param context: the context of the view.
 * @param bannerSize: the size of the banner to request.
 */
@SuppressLint("ViewConstructor")
class RTBBannerView(context: Context, private val bannerSize: RTBBannerSize) : FrameLayout(context), AdInteractionDelegate {
    /** Every log line of this view is built with RtbLog.withTag on this logger. */
    internal val logger = Taggable { "RTBBannerView" }

    /** The network name reported for ads that the SDK shows itself. */
    internal val networkName = "ExampleExchange"

    /** The ad loader, which reports to [listener] */
    internal val adLoader = BannerAdLoader()

    /** Ad-server callbacks are posted here, so the view changes and delegate calls run on the main thread. */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Keep the loaded response from the primary adserver, for its price */
    private var loadedResponse: RtbResponse? = null

    /** The signal collector used to collect signal from each dsp */
    private val signalCollector = RTBDSPSignalCollector()

    /** The delegate callback */
    var delegate: RTBBannerViewDelegate? = null

    /** Allow users to set any DSP adapters, in order to receive creatives from any DSP network */
    var dspAdapters: List<RTBDSPBannerProtocol>? = null
        set(value) {
            field = value
            field?.forEach { dspAdapter ->
                dspAdapter.adDelegate = dspInteractionListener
                dspAdapter.setBannerSize(Size(bannerSize.width, bannerSize.height))
            }
        }

    /**
     * A [RequestListener] that handles the response from the ad server.
     */
    internal val listener = object : RequestListener {
        override fun requestDidSuccess(response: RtbResponse) {
            if (RtbLog.isLoggable(Log.DEBUG)) {
                RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(logger, "Success: $response"))
            }

            response.adCreative =
                response.adCreative.replace("\${AUCTION_PRICE}", response.pricingCPM.toString())
            loadedResponse = response

            val dspAdapter = dspAdapters?.firstOrNull {
                (it.bidderName == response.bidder)
            }

            if (dspAdapter != null) {
                if (RtbLog.isLoggable(Log.DEBUG)) {
                    RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(logger, "Will pass the ad to ${response.bidder}"))
                }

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
                mainHandler.post {
                    val adWebView = AdWebView(context)
                    adWebView.adInteractionDelegate = this@RTBBannerView
                    adWebView.loadHtml(response.adCreative, response.pricingCPM)
                    showAdView(adWebView)

                    delegate?.bannerViewDidReceiveAd(this@RTBBannerView, response.pricingCPM, networkName)
                }
            }
        }

        override fun requestDidFail(errorMessage: String) {
            if (RtbLog.isLoggable(Log.DEBUG)) {
                RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(logger, "Failure: $errorMessage"))
            }

            loadedResponse = null

            mainHandler.post {
                delegate?.bannerViewDidFailToReceiveAd(this@RTBBannerView, errorMessage, networkName)
            }
        }
    }

    /**
     * This listener relays each adapter event to the delegate, passing on the network name the
     * adapter supplies.
     */
    private val dspInteractionListener = object : RTBDSPBannerDelegate {
        override fun dspAdViewDidReceiveAd(ad: RTBDSPBannerProtocol, networkName: String) {
            if (RtbLog.isLoggable(Log.DEBUG)) {
                RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(logger, "for DSP adapter with name: $networkName"))
            }

            // An adapter may report from the request's thread; views change on the main thread.
            mainHandler.post {
                ad.getBannerView()?.let { showAdView(it) }
                delegate?.bannerViewDidReceiveAd(this@RTBBannerView, loadedResponse?.pricingCPM ?: 0F, networkName)
            }
        }

        override fun dspAdViewDidFailToReceiveAd(ad: RTBDSPBannerProtocol, errorMessage: String, networkName: String) {
            delegate?.bannerViewDidFailToReceiveAd(this@RTBBannerView, errorMessage, networkName)
        }

        override fun dspAdViewDidRecordClick(ad: RTBDSPBannerProtocol, networkName: String) {
            delegate?.bannerViewDidRecordClick(this@RTBBannerView, networkName)
        }

        override fun dspAdViewDidPauseForAd(ad: RTBDSPBannerProtocol, networkName: String) {
            delegate?.bannerViewDidPauseForAd(this@RTBBannerView, networkName)
        }

        override fun dspAdViewDidResumeAfterAd(ad: RTBDSPBannerProtocol, networkName: String) {
            delegate?.bannerViewDidResumeAfterAd(this@RTBBannerView, networkName)
        }
    }

    init {
        // Init sdk
        SdkInitializer.init(context.applicationContext)
    }

    fun getBannerSize(): RTBBannerSize {
        return bannerSize
    }

    /**
     * Load with configuration.
     *
     * @param configuration The request configuration.
     */
    fun load(configuration: RTBBannerRequestConfiguration) {
        signalCollector.collectSignal(
            dsps = dspAdapters,
            completion = BannerSignalCallback(
                bannerView = this@RTBBannerView,
                bannerConfiguration = configuration
            )
        )
    }

    /** A click in the SDK's own AdWebView. */
    override fun didClick() {
        delegate?.bannerViewDidRecordClick(this, networkName)
    }

    /** Shows the given ad view in place of what the banner showed before. */
    private fun showAdView(adView: View) {
        removeAllViews()
        addView(adView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
