/*
 * Completion callback for fullscreen signal collection that passes the collected signals, along
 * with the request configuration, to the ad's loader.
 */
package ad.signal

import com.melnoto.sdk.RTBFullscreenAd
import com.melnoto.sdk.RTBFullscreenRequestConfiguration

class FullscreenSignalCallback(
    val fullscreenAd: RTBFullscreenAd,
    val fullscreenConfiguration: RTBFullscreenRequestConfiguration
) : (Map<String, String>, List<String>) -> Unit {
    override fun invoke(signals: Map<String, String>, errors: List<String>) {
        fullscreenAd.adLoader.loadAd(fullscreenConfiguration, signals)
    }
}
