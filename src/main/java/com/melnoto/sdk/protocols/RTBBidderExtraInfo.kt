/*
 * Holds optional click and impression URLs that are handed to renderCreative; both default to
 * null.
 */
package com.melnoto.sdk.protocols

class RTBBidderExtraInfo(val clickUrl: String? = null, val impressionUrl: String? = null)
