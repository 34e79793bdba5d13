/*
 * Wraps a response error as the failing BidResult.
 */
package rtb.net

data class Error(val responseError: RTBResponseError) : BidResult()
