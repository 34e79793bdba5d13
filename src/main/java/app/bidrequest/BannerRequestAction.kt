/*
 * Builds a banner bid request from the configuration and banner size, adds any caller-supplied
 * extra parameters, and passes the map to RtbGetRequest with a callback whose ResponseHandler
 * reports to the loader's listener.
 */
package app.bidrequest

import com.melnoto.sdk.RTBBannerRequestConfiguration
import com.melnoto.sdk.RTBBannerSize
import rtb.net.RequestCallback
import rtb.net.RtbGetRequest
import rtb.request.BidRequestParams

class BannerRequestAction(private val config: RTBBannerRequestConfiguration,
                          private val size: RTBBannerSize,
                          private val requestExtraParams: Map<String, String>,
                          private val client: BannerAdLoader) : () -> Unit {
  override fun invoke() {
    val params = BidRequestParams(config.placementId, config.bundleId)
    params.density = config.bidFloor
    params.language = config.sellerId
    params.screenWidth = size.width
    params.screenHeight = size.height
    val requestParams = RequestParams()
    requestParams.params = params.toParamMap()
    // Extras are merged after the built map, so an extra key that matches a built one replaces its
    // value.
    if (requestExtraParams.isNotEmpty()) {
      requestParams.params.putAll(requestExtraParams)
    }

    val callback = ResponseHandler(client)
    RtbGetRequest(requestParams.params, RequestCallback(client.apiClient, callback, requestParams), 5000, 10000)
  }
}
