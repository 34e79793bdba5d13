/*
 * Receives a banner bidder's events for one ad: loaded, failed with a message, clicked, paused and
 * resumed; every callback carries the ad and the network name.
 */
package com.melnoto.sdk.protocols

interface RTBDSPBannerDelegate {
  fun dspAdViewDidReceiveAd(ad: RTBDSPBannerProtocol, networkName: String)
  fun dspAdViewDidFailToReceiveAd(ad: RTBDSPBannerProtocol, errorMessage: String, networkName: String)
  fun dspAdViewDidRecordClick(ad: RTBDSPBannerProtocol, networkName: String)
  fun dspAdViewDidPauseForAd(ad: RTBDSPBannerProtocol, networkName: String)
  fun dspAdViewDidResumeAfterAd(ad: RTBDSPBannerProtocol, networkName: String)
}
