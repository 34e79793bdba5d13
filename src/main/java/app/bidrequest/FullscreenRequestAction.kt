/*
 * Builds a fullscreen bid request the same way as the banner action, but leaves the screen size
 * unset; extras are merged last, and the response goes through ResponseHandler to the loader's
 * listener.
 */
package app.bidrequest

import com.melnoto.sdk.RTBFullscreenRequestConfiguration
import rtb.net.RequestCallback
import rtb.net.RtbGetRequest
import rtb.request.BidRequestParams

class FullscreenRequestAction(private val config: RTBFullscreenRequestConfiguration,
                              private val requestExtraParams: Map<String, String>,
                              private val client: FullscreenAdLoader) : () -> Unit {
  override fun invoke() {
    val params = BidRequestParams(config.placementId, config.bundleId)
    params.density = config.bidFloor
    params.language = config.sellerId
    val requestParams = RequestParams()
    requestParams.params = params.toParamMap()
    if (requestExtraParams.isNotEmpty()) {
      requestParams.params.putAll(requestExtraParams)
    }

    val callback = ResponseHandler(client)
    RtbGetRequest(requestParams.params, RequestCallback(client.apiClient, callback, requestParams), 5000, 10000)
  }
}
