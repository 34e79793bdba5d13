package rtb.core

/**
 * How a signal collection ended: every DSP answered, or the timeout came first.
 */
enum class SignalResult {
    SUCCESS,
    TIMEOUT
}
