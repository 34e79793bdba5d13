package com.melnoto.sdk

/**
 * Base configuration class for ad request settings used in real-time bidding (RTB).
 *
 * This class encapsulates common parameters needed for all types of ad requests,
 * such as banner or fullscreen formats.
 *
 * @property placementId The unique identifier for the ad placement.
 * @property bundleId The unique identifier for application associated with the ad.
 *
 * ### Optional Parameters:
 * - [sellerId]: Optional ID of the seller in the exchange. Default is `null`.
 * - [bidFloor]: Optional minimum bid amount (floor price). Default is `null`.
 */
abstract class RTBAbstractRequestConfiguration(
    val placementId: Int,
    val bundleId: String
) {
    /**
     * Both stay null unless the caller sets them after construction.
     */
    var sellerId: String? = null
    var bidFloor: Float? = null
}
