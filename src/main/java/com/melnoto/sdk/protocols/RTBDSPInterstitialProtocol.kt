/*
 * A bidder ad that is shown over a given activity; show returns a Boolean.
 */
package com.melnoto.sdk.protocols

import android.app.Activity

interface RTBDSPInterstitialProtocol : RTBDSPAdProtocol {
  var adDelegate: RTBDSPInterstitialDelegate?

  fun show(activity: Activity): Boolean
}
