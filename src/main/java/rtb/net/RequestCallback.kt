package rtb.net

import app.bidrequest.RequestParams
import rtb.core.Taggable

/**
 * What a [RtbGetRequest] reports to: the client it logs an error answer with, the handler of its
 * result and the parser of a bid.
 */
class RequestCallback(
    val client: Taggable,
    val onResult: (BidResult) -> Unit,
    val responseParser: RequestParams
)
