package com.melnoto.sdk

/**
 * Basic configuration that is needed for a specific ad-unit request.
 */
class RTBFullscreenRequestConfiguration(placementId: Int, bundleId: String) :
    RTBAbstractRequestConfiguration(placementId, bundleId)
