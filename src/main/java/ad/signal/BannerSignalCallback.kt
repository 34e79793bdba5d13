/*
 * Completion callback for banner signal collection: it logs the placement and app, then loads a
 * banner of the view's size with the collected signals.
 */
package ad.signal

import com.melnoto.sdk.RTBBannerRequestConfiguration
import com.melnoto.sdk.RTBBannerView
import rtb.core.logDebug

class BannerSignalCallback(
    val bannerView: RTBBannerView,
    val bannerConfiguration: RTBBannerRequestConfiguration
) : (Map<String, String>, List<String>) -> Unit {
    override fun invoke(signals: Map<String, String>, errors: List<String>) {
        bannerView.logger.logDebug("will load with placementId: ${bannerConfiguration.placementId}, for appId: ${bannerConfiguration.bundleId}")
        // Done before loadAd so load results reach the view's listener.
        bannerView.adLoader.listener = bannerView.listener
        bannerView.adLoader.loadAd(bannerConfiguration, bannerView.getBannerSize(), signals)
    }
}
