/*
 * Holds one bid result for a placement (creative, size, deal, price, bidder, close delay and
 * tracking URLs) and is Java-serializable.
 */
package response

import java.io.Serializable

/**
 * adCreative is mutable, so equals and hashCode change if it is replaced.
 */
data class RtbResponse (
  val placementId: Int,
  var adCreative: String,
  val width: Int?,
  val height: Int?,
  val deal: String?,
  val pricingCPM: Float,
  val bidder: String?,
  val closeButtonDelay: Int,
  val impressionUrl: String?,
  val clickUrl: String?
) : Serializable {
  /**
   * Replaces the generated form but lists the same fields under the name RTBResponse.
   */
  override fun toString(): String {
    return "RTBResponse(placementId=$placementId, adCreative=$adCreative" +
      ", width=$width, height=$height, deal=$deal, pricingCPM=$pricingCPM" +
      ", bidder=$bidder, closeButtonDelay=$closeButtonDelay, impressionUrl=$impressionUrl, clickUrl=$clickUrl)"
  }
}
