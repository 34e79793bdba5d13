/*
 * Bidder contract: a name, a signals delegate, signal loading, and creative rendering with extra
 * info.
 */
package com.melnoto.sdk.protocols

import com.melnoto.sdk.RTBDSPDelegate

interface RTBDSP {
  var signalsDelegate: RTBDSPDelegate?
  var bidderName: String

  fun loadSignals()

  fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo)
}
