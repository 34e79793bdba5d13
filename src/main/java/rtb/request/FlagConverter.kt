package rtb.request

/**
 * Turns DeviceInfo.coppaCode (1: limit-ad-tracking set, 2: unset or unknown) into a 1/0 flag.
 */
object FlagConverter {
    fun convert(code: Int): Int = if (code == 1) 1 else 0
}
