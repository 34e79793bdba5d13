package com.melnoto.sdk

/**
 * Delegate interface for receiving callbacks from an [RTBBannerView].
 *
 * This interface allows the publisher to respond to ad loading, interaction,
 * and errors from the ad loading or display process.
 *
 * Implement this interface to handle lifecycle and interaction events associated with banner ads.
 */
interface RTBBannerViewDelegate {
    /**
     * Called when the banner ad view has successfully loaded an ad.
     *
     * @param bannerView The [RTBBannerView] instance that loaded the ad.
     * @param priceCPM The CPM price of the ad.
     * @param networkName The network name.
     */
    fun bannerViewDidReceiveAd(bannerView: RTBBannerView, priceCPM: Float, networkName: String)

    /**
     * Called when the banner ad view fails to load an ad.
     *
     * @param bannerView The [RTBBannerView] instance.
     * @param error A descriptive error reason.
     * @param networkName The network name.
     */
    fun bannerViewDidFailToReceiveAd(bannerView: RTBBannerView, error: String, networkName: String)

    /**
     * Called when the user clicks on the ad within the banner view.
     *
     * @param bannerView The [RTBBannerView] instance.
     * @param networkName The network name.
     */
    fun bannerViewDidRecordClick(bannerView: RTBBannerView, networkName: String)

    /**
     * Called when the ad content pauses the host app.
     *
     * @param bannerView The [RTBBannerView] instance.
     * @param networkName The network name.
     */
    fun bannerViewDidPauseForAd(bannerView: RTBBannerView, networkName: String)

    /**
     * Called when the host app resumes after an ad pause.
     *
     * @param bannerView The [RTBBannerView] instance.
     * @param networkName The network name.
     */
    fun bannerViewDidResumeAfterAd(bannerView: RTBBannerView, networkName: String)
}
