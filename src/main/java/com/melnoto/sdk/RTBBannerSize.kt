package com.melnoto.sdk

/**
 * Represents supported banner ad sizes for the SDK.
 *
 * Use [RTBBannerSize.banner320x50], [RTBBannerSize.banner300x250], and [RTBBannerSize.banner728x90].
 *
 * @property width The width of the banner ad.
 * @property height The height of the banner ad.
 */
class RTBBannerSize(val width: Int, val height: Int) {

    /**
     * Shared instances: fromParams returns these same objects, so identity comparison with them
     * works.
     */
    companion object {
        /**
         * Standard mobile banner size: 320x50.
         */
        val banner320x50: RTBBannerSize = RTBBannerSize(320, 50)

        /**
         * Medium rectangle banner size: 300x250.
         */
        val banner300x250: RTBBannerSize = RTBBannerSize(300, 250)

        /**
         * Leaderboard banner size: 728x90.
         */
        val banner728x90: RTBBannerSize = RTBBannerSize(728, 90)

        /**
         * Returns a [RTBBannerSize] based on the provided integer index.
         *
         * @param value Index representing the banner size:
         * - `0` → [banner320x50]
         * - `1` → [banner300x250]
         * - `2` → [banner728x90]
         *
         * @throws IllegalAccessException If the provided value does not map to a known banner size.
         */
        @Throws(IllegalAccessException::class)
        fun fromParams(value: Int): RTBBannerSize {
            // Maps a numeric parameter to one of the three fixed sizes; the order 0, 1, 2 is the
            // mapping callers depend on.
            return when (value) {
                0 -> banner320x50
                1 -> banner300x250
                // Any value outside 0 to 2, including negatives, throws rather than falling back
                // to a default size.
                2 -> banner728x90
                else -> throw IllegalAccessException("Unsupported banner size")
            }
        }
    }
}
