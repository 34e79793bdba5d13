package com.melnoto.sdk

/**
 * A generic fullscreen ad interaction interface.
 */
interface RTBFullscreenDelegate {
    /**
     * Indicate to the delegate that this the primary ad server or any xDSP adapter have received a fullscreen ad creative.
     *
     * @param fullscreenAd The respective fullscreen ad object that triggered the method.
     * @param priceCPM The price of the fullscreen ad in CPM.
     * @param networkName In case of the primary adserver is the network name, otherwise the actual DSP network.
     */
    fun fullscreenAdDidReceiveAd(fullscreenAd: RTBFullscreenAd, priceCPM: Float, networkName: String)

    /**
     * Indicate to the delegate that a load of an ad has been failed.
     *
     * @param fullscreenAd The respective fullscreen ad object that triggered the method.
     * @param error A message that describes the error.
     * @param networkName In case of the primary adserver is the network name, otherwise the actual DSP network.
     */
    fun fullscreenAdDidFailToReceiveAd(fullscreenAd: RTBFullscreenAd, error: String, networkName: String)

    /**
     * Indicate to the delegate that the given ad's view has been clicked.
     *
     * @param fullscreenAd The respective fullscreen ad object that triggered the method.
     * @param networkName In case of the primary adserver is the network name, otherwise the actual DSP network.
     */
    fun fullscreenAdDidRecordClick(fullscreenAd: RTBFullscreenAd, networkName: String)

    /**
     * Indicate to the delegate that the given ad's view has just been presented on screen.
     *
     * @param fullscreenAd The respective fullscreen ad object that triggered the method.
     * @param networkName In case of the primary adserver is the network name, otherwise the actual DSP network.
     */
    fun fullscreenAdDidPauseForAd(fullscreenAd: RTBFullscreenAd, networkName: String)

    /**
     * Indicate to the delegate that the given ad's view has just been dismissed from screen.
     *
     * @param fullscreenAd The respective fullscreen ad object that triggered the method.
     * @param networkName In case of the primary adserver is the network name, otherwise the actual DSP network.
     */
    fun fullscreenAdDidResumeAfterAd(fullscreenAd: RTBFullscreenAd, networkName: String)
}
