package com.melnoto.sdk

import BidServer
import ad.webview.AdWebView
import android.os.Looper
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in bid server on a free port and points the SDK at it. */
fun startBidServer(): HttpServer = BidServer.start(0).also {
    System.setProperty("rtb.server.url", "http://127.0.0.1:${it.address.port}/")
}

/** Idles the main looper until [done] holds, for at most [seconds]. */
fun waitFor(seconds: Int = 15, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Records every fullscreen callback as "event:arguments". */
class FullscreenEvents : RTBFullscreenDelegate {
    val events = mutableListOf<String>()
    override fun fullscreenAdDidReceiveAd(fullscreenAd: RTBFullscreenAd, priceCPM: Float, networkName: String) { events += "receive:$priceCPM:$networkName" }
    override fun fullscreenAdDidFailToReceiveAd(fullscreenAd: RTBFullscreenAd, error: String, networkName: String) { events += "fail:$error" }
    override fun fullscreenAdDidRecordClick(fullscreenAd: RTBFullscreenAd, networkName: String) { events += "click:$networkName" }
    override fun fullscreenAdDidPauseForAd(fullscreenAd: RTBFullscreenAd, networkName: String) { events += "pause:$networkName" }
    override fun fullscreenAdDidResumeAfterAd(fullscreenAd: RTBFullscreenAd, networkName: String) { events += "resume:$networkName" }
}

/** Records every banner callback as "event:arguments". */
class BannerEvents : RTBBannerViewDelegate {
    val events = mutableListOf<String>()
    override fun bannerViewDidReceiveAd(bannerView: RTBBannerView, priceCPM: Float, networkName: String) { events += "receive:$priceCPM:$networkName" }
    override fun bannerViewDidFailToReceiveAd(bannerView: RTBBannerView, error: String, networkName: String) { events += "fail:$error" }
    override fun bannerViewDidRecordClick(bannerView: RTBBannerView, networkName: String) { events += "click:$networkName" }
    override fun bannerViewDidPauseForAd(bannerView: RTBBannerView, networkName: String) { events += "pause:$networkName" }
    override fun bannerViewDidResumeAfterAd(bannerView: RTBBannerView, networkName: String) { events += "resume:$networkName" }
}

/** The WebView inside an AdWebView, and the HTML it was last given. */
val AdWebView.webView: WebView get() = getChildAt(0) as WebView
val AdWebView.loadedHtml: String? get() = shadowOf(webView).lastLoadDataWithBaseURL?.data

/** A tap on a link in the creative: the navigation that the WebView asks its client about. */
@Suppress("DEPRECATION")
fun AdWebView.tapLink(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
