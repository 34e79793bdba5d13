package rtb.net

/**
 * The outcome of a bid request: an [Error] or a [Success].
 */
sealed class BidResult
