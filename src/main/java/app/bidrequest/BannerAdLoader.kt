package app.bidrequest

import com.melnoto.sdk.RTBBannerRequestConfiguration
import com.melnoto.sdk.RTBBannerSize
import rtb.core.Taggable

/**
 * Sends the bid request of a banner of the given size.
 */
class BannerAdLoader : BidderClient {
  override var listener: RequestListener? = null
  val apiClient = Taggable { "RTBBannerAdLoader" }

  fun loadAd(configuration: RTBBannerRequestConfiguration, size: RTBBannerSize, signals: Map<String, String>) {
    BannerRequestAction(configuration, size, signals, this)()
  }
}
