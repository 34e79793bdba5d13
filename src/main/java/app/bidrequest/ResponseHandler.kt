/*
 * Forwards a bid result to the client's listener: errors pass their description to requestDidFail,
 * and successes are cast to RtbResponse for requestDidSuccess; with no listener, nothing is
 * called.
 */
package app.bidrequest

import rtb.net.BidResult
import response.RtbResponse
import rtb.net.Error as ErrorResult
import rtb.net.Success as SuccessResult

class ResponseHandler(private val client: BidderClient) : (BidResult) -> Unit {
  override fun invoke(result: BidResult) {
    when (result) {
      is ErrorResult -> client.listener?.requestDidFail(result.responseError.errorDescription)
      is SuccessResult -> client.listener?.requestDidSuccess(result.value as RtbResponse)
    }
  }
}
