package com.melnoto.sdk

/**
 * Configuration class for banner ad requests.
 *
 * This constructor inherits required and optional parameters from [RTBAbstractRequestConfiguration].
 *
 * @param placementId Unique identifier of the placement.
 * @param bundleId Unique identifier for the application associated with the ad.
 *
 * @see RTBAbstractRequestConfiguration for more details about placement ID and bundle ID.
 */
class RTBBannerRequestConfiguration (placementId: Int, bundleId: String) : RTBAbstractRequestConfiguration(placementId, bundleId)
