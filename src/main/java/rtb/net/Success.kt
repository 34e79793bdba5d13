/*
 * Carries a parsed response, untyped, as the successful BidResult.
 */
package rtb.net

data class Success(val value: Any?) : BidResult()
