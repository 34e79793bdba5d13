package rtb.core

/**
 * Anything that names itself in the SDK's log lines.
 */
fun interface Taggable {
    fun getTag(): String
}
