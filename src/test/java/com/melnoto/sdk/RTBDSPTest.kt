/*
 * Tests the signal collector's completion and timeout rules, and how RTBFullscreenAd hands a won
 * bid to an interstitial adapter. TestDsp posts its answer to the main looper from loadSignals, so
 * a collection completes only after that looper runs; a DSP with neither signals nor error never
 * answers. Each completion is recorded in results as its merged signals paired with its errors.
 * The fullscreen tests cover rendering, showing, being accepted again after a show or a failure,
 * and the SDK showing the ad itself when no adapter's bidderName matches.
 */
package com.melnoto.sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.melnoto.sdk.protocols.RTBBidderExtraInfo
import com.melnoto.sdk.protocols.RTBDSP
import com.melnoto.sdk.protocols.RTBDSPAdProtocol
import com.melnoto.sdk.protocols.RTBDSPInterstitialDelegate
import com.melnoto.sdk.protocols.RTBDSPInterstitialProtocol
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A DSP as an app writes one: it answers later on the main thread, fails, or never answers. */
open class TestDsp(override var bidderName: String, private val signals: Map<String, String>?, private val error: String? = null) : RTBDSPAdProtocol {
    /**
     * Set by the collector; the posted answer reads it when it runs, not when it is posted.
     */
    override var signalsDelegate: RTBDSPDelegate? = null
    override var adID: String? = null
    override var requestId: String? = null
    override var activity: Activity? = null
    var creative: String? = null
    var extraInfo: RTBBidderExtraInfo? = null

    override fun loadSignals() {
        // Answers on a later turn of the main looper, never within loadSignals itself.
        Handler(Looper.getMainLooper()).post {
            // A DSP may send both signals and an error; with neither, it stays silent, which the
            // timeout test relies on.
            signals?.let { signalsDelegate?.didCollectSignals(this, it) }
            error?.let { signalsDelegate?.didFailToCollectSignals(this, it) }
        }
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        this.creative = creative
        this.extraInfo = extraInfo
    }

    override fun unload() {}
    override fun pause() {}
    override fun resume(activity: Activity) {}
}

/** An interstitial adapter that reports its ad, or a failure, as soon as it gets a creative. */
class TestInterstitial(bidderName: String, private val fails: Boolean = false) : TestDsp(bidderName, mapOf("bidder" to bidderName)), RTBDSPInterstitialProtocol {
    override var adDelegate: RTBDSPInterstitialDelegate? = null
    var shownIn: Activity? = null

    /**
     * Reports within renderCreative, so the ad's receive or fail event follows as soon as this
     * adapter is chosen.
     */
    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        super.renderCreative(creative, extraInfo)
        if (fails) adDelegate?.dspAdViewDidFailToReceiveAd(this, "no ad", "TestNetwork") else adDelegate?.dspAdViewDidReceiveAd(this, "TestNetwork")
    }

    /**
     * Always succeeds and records the activity it was shown in.
     */
    override fun show(activity: Activity): Boolean {
        shownIn = activity
        return true
    }
}

@RunWith(RobolectricTestRunner::class)
class RTBDSPTest {
    private lateinit var server: HttpServer
    /**
     * One entry per completion, so the size counts completions.
     */
    private val results = mutableListOf<Pair<Map<String, String>, List<String>>>()
    private val collector = RTBDSPSignalCollector()

    @Before
    fun setUp() {
        server = startBidServer()
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * toMap and toList copy what the collector passes, so later changes to those collections
     * cannot alter recorded results.
     */
    private fun collect(dsps: List<RTBDSP>?) = collector.collectSignal(dsps) { signals, errors -> results += signals.toMap() to errors.toList() }

    @Test
    fun collectorCompletesOnceWithEveryDspsSignalsAndErrors() {
        // Two DSPs send signals and one fails with no fill; the single expected result merges a
        // and b and lists that one error.
        collect(listOf(TestDsp("a", mapOf("a" to "1")), TestDsp("b", mapOf("b" to "2")), TestDsp("c", null, "no fill")))
        waitFor { results.isNotEmpty() }
        // Running the looper again would deliver any further answer, so a second completion would
        // show up in results.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mapOf("a" to "1", "b" to "2") to listOf("no fill")), results)
    }

    @Test
    fun collectorCompletesAtOnceWithoutDsps() {
        // Neither null nor an empty list needs a wait: the assertion below expects both
        // completions already recorded when collectSignal returns.
        collect(null)
        collect(emptyList())
        assertEquals(listOf<Pair<Map<String, String>, List<String>>>(emptyMap<String, String>() to emptyList(), emptyMap<String, String>() to emptyList()), results)
    }

    @Test
    fun collectorTimesOutOnASilentDspAndIgnoresItsLateAnswer() {
        // No signals and no error: this DSP never answers, so only the timeout ends the
        // collection.
        val silent = TestDsp("silent", null)
        collect(listOf(TestDsp("a", mapOf("a" to "1")), silent))
        // a has answered, but the silent DSP keeps the collection open, so nothing is reported
        // yet.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(results.isEmpty())
        // The timeout is expected to report the signals already received, with its message as the
        // only error.
        waitFor(seconds = 10) { results.isNotEmpty() }
        assertEquals(listOf(mapOf("a" to "1") to listOf("Remaining tasks timed out.")), results)
        // An answer after the timeout must not cause a second completion.
        silent.signalsDelegate!!.didCollectSignals(silent, mapOf("late" to "1"))
        assertEquals(1, results.size)

        // The next collection reports only its own DSPs, though a late answer comes after it starts.
        collect(listOf(TestDsp("a", mapOf("a" to "2")), TestDsp("b", mapOf("b" to "2"))))
        // This late answer comes while the second collection runs; its result must hold only a and
        // b, with no errors.
        silent.signalsDelegate!!.didCollectSignals(silent, mapOf("late" to "2"))
        waitFor { results.size == 2 }
        assertEquals(mapOf("a" to "2", "b" to "2") to emptyList<String>(), results[1])
    }

    private fun loadWith(adapter: TestInterstitial, delegate: FullscreenEvents): RTBFullscreenAd {
        val ad = RTBFullscreenAd(Robolectric.buildActivity(Activity::class.java).get())
        ad.delegate = delegate
        ad.dspAdapters = listOf(adapter)
        // load returns true when it starts; it returns false while an earlier ad is still held.
        assertTrue(ad.load(RTBFullscreenRequestConfiguration(7, "com.example.app")))
        waitFor { delegate.events.isNotEmpty() }
        return ad
    }

    @Test
    fun theWinningInterstitialAdapterRendersReportsAndShowsTheAd() {
        val adapter = TestInterstitial("TestBidder")
        val delegate = FullscreenEvents()
        val ad = loadWith(adapter, delegate)
        assertEquals(listOf("receive:2.5:TestNetwork"), delegate.events)
        // The adapter gets the creative and the impression URL with their price macros already
        // replaced by 2.5.
        assertTrue(adapter.creative!!.contains("at 2.5</a>"))
        assertEquals("https://ads.example/impression?price=2.5", adapter.extraInfo!!.impressionUrl)

        val host = Robolectric.buildActivity(Activity::class.java).get()
        // show passes the activity to the held adapter's show.
        assertTrue(ad.show(host))
        assertSame(host, adapter.shownIn)

        // Once shown, the ad is no longer held: show returns false and the next load runs.
        assertFalse(ad.show(host))
        // After a show, load is accepted again and a second receive event arrives.
        assertTrue(ad.load(RTBFullscreenRequestConfiguration(7, "com.example.app")))
        waitFor { delegate.events.size == 2 }
        assertEquals("receive:2.5:TestNetwork", delegate.events[1])
    }

    @Test
    fun anAdapterThatFailsToLoadLeavesNothingHeld() {
        val delegate = FullscreenEvents()
        // The adapter wins the bid but fails when it renders.
        val ad = loadWith(TestInterstitial("TestBidder", fails = true), delegate)
        assertEquals(listOf("fail:no ad"), delegate.events)
        // After the failure there is nothing to show, and load is accepted at once.
        assertFalse(ad.show(Robolectric.buildActivity(Activity::class.java).get()))
        assertTrue(ad.load(RTBFullscreenRequestConfiguration(7, "com.example.app")))
    }

    @Test
    fun anAdapterThatDoesNotWinLeavesTheAdToTheSdk() {
        val adapter = TestInterstitial("TestBidder")
        // Only bidderName changes; the signals built in the constructor still name TestBidder, but
        // the adapter no longer matches, so the SDK shows the ad itself and the adapter never gets
        // a creative.
        adapter.bidderName = "OtherBidder"
        val delegate = FullscreenEvents()
        loadWith(adapter, delegate)
        assertEquals(listOf("receive:2.5:ExampleExchange"), delegate.events)
        assertNull(adapter.creative)
    }
}
