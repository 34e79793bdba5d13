/*
 * Receives the same five events as the banner delegate, typed to interstitial ads: loaded, failed
 * with a message, clicked, paused and resumed, each with the ad and network name.
 */
package com.melnoto.sdk.protocols

interface RTBDSPInterstitialDelegate {
  fun dspAdViewDidReceiveAd(ad: RTBDSPInterstitialProtocol, networkName: String)
  fun dspAdViewDidFailToReceiveAd(ad: RTBDSPInterstitialProtocol, errorMessage: String, networkName: String)
  fun dspAdViewDidRecordClick(ad: RTBDSPInterstitialProtocol, networkName: String)
  fun dspAdViewDidPauseForAd(ad: RTBDSPInterstitialProtocol, networkName: String)
  fun dspAdViewDidResumeAfterAd(ad: RTBDSPInterstitialProtocol, networkName: String)
}
