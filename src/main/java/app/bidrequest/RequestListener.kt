package app.bidrequest

import response.RtbResponse

/**
 * Hears the outcome of a bid request.
 */
interface RequestListener {
  fun requestDidSuccess(response: RtbResponse)
  fun requestDidFail(errorMessage: String)
}
