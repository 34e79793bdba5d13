/*
 * Extends a bidder with ad and request IDs, a host activity and lifecycle calls.
 */
package com.melnoto.sdk.protocols

import android.app.Activity

interface RTBDSPAdProtocol : RTBDSP {
  var adID: String?
  var requestId: String?
  var activity: Activity?

  fun unload()
  fun pause()
  fun resume(activity: Activity)
}
