package app.bidrequest

import org.json.JSONObject
import response.RtbResponse

/**
 * The query parameters of a bid request, and the parser of its answer.
 */
class RequestParams {
  var params: HashMap<String, String> = hashMapOf()

  /**
   * Reads a bid: one JSON object whose fields carry the names of [RtbResponse]'s properties.
   */
  fun responseForString(body: String): RtbResponse {
    val json = JSONObject(body)
    fun optString(name: String) = if (json.isNull(name)) null else json.getString(name)
    fun optInt(name: String) = if (json.isNull(name)) null else json.getInt(name)
    return RtbResponse(
      placementId = json.getInt("placementId"),
      adCreative = json.getString("adCreative"),
      width = optInt("width"),
      height = optInt("height"),
      deal = optString("deal"),
      pricingCPM = json.getDouble("pricingCPM").toFloat(),
      bidder = optString("bidder"),
      closeButtonDelay = json.getInt("closeButtonDelay"),
      impressionUrl = optString("impressionUrl"),
      clickUrl = optString("clickUrl")
    )
  }
}
