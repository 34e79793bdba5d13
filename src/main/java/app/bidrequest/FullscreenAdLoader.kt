/*
 * Starts a fullscreen bid request by invoking a FullscreenRequestAction built from the
 * configuration, the signals and this loader, whose listener receives results.
 */
package app.bidrequest

import com.melnoto.sdk.RTBFullscreenRequestConfiguration
import rtb.core.Taggable

/**
 * Sends the bid request of a fullscreen ad.
 */
class FullscreenAdLoader : BidderClient {
  override var listener: RequestListener? = null
  val apiClient = Taggable { "RTBFullscreenAdLoader" }

  fun loadAd(configuration: RTBFullscreenRequestConfiguration, signals: Map<String, String>) {
    FullscreenRequestAction(configuration, signals, this)()
  }
}
