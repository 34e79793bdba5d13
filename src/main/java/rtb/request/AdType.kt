/*
 * Ad types, each with a string value; only banner is defined.
 */
package rtb.request

enum class AdType(val value: String) {
    BANNER("banner")
}
