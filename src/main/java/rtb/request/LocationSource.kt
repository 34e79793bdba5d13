package rtb.request

/**
 * Where the device's location came from.
 */
enum class LocationSource(val value: Int) {
    GPS(1)
}
