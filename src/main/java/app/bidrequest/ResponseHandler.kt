package app.bidrequest

import rtb.net.BidResult
import rtb.net.ErrorResult
import rtb.net.SuccessResult

class ResponseHandler(private val client: BidderClient) : (BidResult) -> Unit {
  /**
   * If there is no listener, the result is dropped silently.
   */
  override fun invoke(result: BidResult) {
    when (result) {
      is ErrorResult -> client.listener?.requestDidFail(result.error.message)
      is SuccessResult -> client.listener?.requestDidSuccess(result.value)
    }
  }
}
