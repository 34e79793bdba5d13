/*
 * A bidder ad that takes a banner size and supplies its view, which may be null.
 */
package com.melnoto.sdk.protocols

import android.util.Size
import android.view.View

interface RTBDSPBannerProtocol : RTBDSPAdProtocol {
  var adDelegate: RTBDSPBannerDelegate?

  fun setBannerSize(size: Size)
  fun getBannerView(): View?
}
