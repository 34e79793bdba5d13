package ad.interaction

/**
 * Told when the user interacts with an ad's creative.
 */
interface AdInteractionDelegate {
    fun didClick()
}
