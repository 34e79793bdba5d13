/*
 * Whether the app is paid, as a flag: 1 paid, 0 free.
 */
package rtb.request

enum class PaidStatus(val value: Int) {
    PAID(1),
    FREE(0)
}
