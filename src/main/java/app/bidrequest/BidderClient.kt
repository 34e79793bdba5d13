package app.bidrequest

/**
 * A loader whose bid requests report to [listener].
 */
interface BidderClient {
  var listener: RequestListener?
}
