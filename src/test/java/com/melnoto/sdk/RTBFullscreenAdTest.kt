/*
 * Exercises RTBFullscreenAd against the test bid server. It covers a load refused while an ad is
 * held, failures from an error answer, a stopped server and a server that accepts but never
 * answers, and a show that starts RTBFullscreenActivity with the creative in an intent extra. The
 * activity is built from the intent the host recorded, and its AdWebView, link tap, close button
 * and back press are checked against the delegate's pause, click and resume events.
 */
package com.melnoto.sdk

import ad.webview.AdWebView
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.melnoto.sdk.internal.adformats.fullscreen.RTBFullscreenActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RTBFullscreenAdTest {
    private lateinit var server: HttpServer
    private lateinit var host: Activity
    private lateinit var ad: RTBFullscreenAd
    private val delegate = FullscreenEvents()

    @Before
    fun setUp() {
        server = startBidServer()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad = RTBFullscreenAd(host)
        ad.delegate = delegate
    }

    @After
    fun tearDown() = server.stop(0)

    private fun loadAd(placement: Int = 7) {
        assertTrue(ad.load(RTBFullscreenRequestConfiguration(placement, "com.example.app")))
        waitFor { delegate.events.isNotEmpty() }
    }

    /** Builds the activity that the host was asked to start. */
    private fun startedActivity(): RTBFullscreenActivity {
        // nextStartedActivity takes the recorded intent off the queue; the show test only peeks at
        // it first, so it is still here.
        val intent: Intent = shadowOf(host).nextStartedActivity
        assertEquals(RTBFullscreenActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(RTBFullscreenActivity::class.java, intent).setup().get()
    }

    /**
     * The creative's AdWebView is expected as the first child of bannerFrame.
     */
    private fun RTBFullscreenActivity.adWebView() = findViewById<FrameLayout>(R.id.bannerFrame).getChildAt(0) as AdWebView

    @Test
    fun loadReceivesTheBidAndRefusesAnotherWhileItIsHeld() {
        loadAd()
        assertEquals(listOf("receive:2.5:ExampleExchange"), delegate.events)
        // While the earlier ad is held and not shown, load returns false.
        assertFalse(ad.load(RTBFullscreenRequestConfiguration(7, "com.example.app")))
    }

    @Test
    fun anErrorAnswerAnUnreachableOrASilentServerFailsTheLoad() {
        loadAd(placement = 0)
        assertEquals(listOf("fail:No bid for placement 0"), delegate.events)

        // With the server stopped, the load must still end in a single failure; only the fail
        // prefix is checked.
        server.stop(0)
        delegate.events.clear()
        loadAd()
        assertTrue(delegate.events.single().startsWith("fail:"))

        // Takes the connection and never answers: the request's own timeout ends it.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            System.setProperty("rtb.server.url", "http://127.0.0.1:${silent.localPort}/")
            // rtb.server.url now points at a socket that accepts connections but never answers.
            delegate.events.clear()
            loadAd()
            // The failure message is the one TimeoutTask passes to fail.
            assertEquals(listOf("fail:Request timed out"), delegate.events)
        }
    }

    @Test
    fun showPresentsTheCreativeReportsClickAndCloseAndNeedsALoadedAd() {
        loadAd()
        delegate.events.clear()
        // A loaded ad shows by asking the host to start the fullscreen activity.
        assertTrue(ad.show(host))
        val intent = shadowOf(host).peekNextStartedActivity()
        // The creative travels in this extra with the price already in place.
        assertTrue(intent.getStringExtra("com.melnoto.sdk.Intent_Creative")!!.contains("at 2.5</a>"))
        val activity = startedActivity()
        // Starting the activity is expected to report a pause under the SDK's network name.
        waitFor { delegate.events == listOf("pause:ExampleExchange") }

        val adWebView = activity.adWebView()
        waitFor { adWebView.loadedHtml != null }
        // The loaded HTML wraps the creative in a body element.
        assertTrue(adWebView.loadedHtml!!.contains("<body><a href=\"https://ads.example/landing?placement=7\">"))
        assertTrue(adWebView.tapLink("https://ads.example/landing?placement=7"))
        waitFor { "click:ExampleExchange" in delegate.events }
        // AdWebViewClient opens the link with an ACTION_VIEW intent and FLAG_ACTIVITY_NEW_TASK,
        // which shows up on the application here.
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.application).nextStartedActivity.action)

        activity.findViewById<Button>(R.id.closeButton).performClick()
        // Closing finishes the activity and reports resume; show then returns false, because the
        // ad has been used.
        assertTrue(activity.isFinishing)
        waitFor { "resume:ExampleExchange" in delegate.events }
        assertFalse(ad.show(host))
    }

    @Test
    fun testAdShowsTheGivenHtmlAndHidesCloseUntilTheDelayHasPassed() {
        // The test ad takes its HTML and a close delay of 1; with no bid, the price macro becomes
        // 0.0.
        ad.showTestAd(host, "<p>test \${AUCTION_PRICE}</p>", 1)
        val activity = startedActivity()
        val adWebView = activity.adWebView()
        waitFor { adWebView.loadedHtml != null }
        assertTrue(adWebView.loadedHtml!!.contains("<body><p>test 0.0</p></body>"))

        val closeButton = activity.findViewById<Button>(R.id.closeButton)
        // Until the delay has passed, the close button is gone and back does not finish the
        // activity.
        assertEquals(View.GONE, closeButton.visibility)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        waitFor { closeButton.visibility == View.VISIBLE }
        activity.onBackPressed()
        // Once the button shows, back finishes the activity; resume is the only event, so a test
        // ad is expected to report no pause.
        assertTrue(activity.isFinishing)
        waitFor { delegate.events == listOf("resume:ExampleExchange") }
    }
}
