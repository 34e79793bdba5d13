/*
 * Drives RTBBannerView against the bid server from startBidServer, stopped after each test. It
 * checks that the SDK's own AdWebView shows a creative with its price and reports a click, that an
 * error answer reaches the delegate as a failure, and that an adapter whose bidder name wins gets
 * the banner size, shows its own view and relays its click. Events are read from the delegate as
 * strings of kind, price and network.
 */
package com.melnoto.sdk

import ad.webview.AdWebView
import android.app.Activity
import android.util.Size
import android.view.View
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSPBannerDelegate
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A banner adapter that shows its own view as soon as it gets a creative. */
class TestBanner(bidderName: String, val view: View) : TestDsp(bidderName, mapOf("bidder" to bidderName)), RTBDSPBannerProtocol {
    override var adDelegate: RTBDSPBannerDelegate? = null
    var size: Size? = null

    /**
     * Records the size the banner passes when dspAdapters is set.
     */
    override fun setBannerSize(size: Size) {
        this.size = size
    }

    override fun getBannerView(): View = view

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        super.renderCreative(creative, extraInfo)
        // Reports within renderCreative; the banner posts to the main thread before adding the
        // view.
        adDelegate?.dspAdViewDidReceiveAd(this, "TestNetwork")
    }
}

@RunWith(RobolectricTestRunner::class)
class RTBBannerViewTest {
    private lateinit var server: HttpServer
    private lateinit var banner: RTBBannerView
    private val delegate = BannerEvents()

    @Before
    fun setUp() {
        server = startBidServer()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        banner = RTBBannerView(host, RTBBannerSize.banner300x250)
        host.setContentView(banner)
        banner.delegate = delegate
    }

    @After
    fun tearDown() = server.stop(0)

    private fun load(placement: Int = 7) {
        banner.load(RTBBannerRequestConfiguration(placement, "com.example.app"))
        // The answer arrives asynchronously, so the assertions wait for a first delegate event.
        waitFor { delegate.events.isNotEmpty() }
    }

    @Test
    fun aBannerShowsTheCreativeWithItsPriceAndReportsAClick() {
        load()
        // ExampleExchange is the banner's networkName, used when the SDK shows the ad itself.
        assertEquals(listOf("receive:2.5:ExampleExchange"), delegate.events)
        val adWebView = banner.getChildAt(0) as AdWebView
        waitFor { adWebView.loadedHtml != null }
        // The price in the creative is what requestDidSuccess puts in place of the auction price
        // macro.
        assertTrue(adWebView.loadedHtml!!.contains(">Ad for placement 7 at 2.5</a>"))

        // The tap goes through AdWebViewClient, which calls didClick, so the click is reported
        // under the banner's networkName.
        assertTrue(adWebView.tapLink("https://ads.example/landing?placement=7"))
        assertEquals("click:ExampleExchange", delegate.events.last())
    }

    @Test
    fun anErrorAnswerFailsTheBanner() {
        load(placement = 0)
        // Placement 0 is expected to get an error answer, passed on unchanged through
        // requestDidFail.
        assertEquals(listOf("fail:No bid for placement 0"), delegate.events)
    }

    @Test
    fun theWinningBannerAdapterShowsItsViewAndReportsItsClick() {
        val adapter = TestBanner("TestBidder", View(banner.context))
        // The setter wires adDelegate and passes the size at once, before any load.
        banner.dspAdapters = listOf(adapter)
        assertEquals(Size(300, 250), adapter.size)
        load()
        // bidderName matches the bid's bidder, so the adapter renders; the network comes from the
        // adapter and the price from loadedResponse.
        assertEquals(listOf("receive:2.5:TestNetwork"), delegate.events)
        // showAdView replaced the banner's children with the adapter's view.
        assertSame(adapter.view, banner.getChildAt(0))

        // An adapter's click reaches the delegate with the adapter's network name, not the
        // banner's.
        adapter.adDelegate!!.dspAdViewDidRecordClick(adapter, "TestNetwork")
        assertEquals("click:TestNetwork", delegate.events.last())
    }
}
