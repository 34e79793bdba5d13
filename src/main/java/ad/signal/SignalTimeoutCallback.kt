/*
 * Maps a batch result to the collector's completion, passing its signals and errors; a timeout
 * first adds an error entry.
 */
package ad.signal

import com.melnoto.sdk.RTBDSPSignalCollector
import rtb.core.SignalResult

class SignalTimeoutCallback(
    private val onComplete: (Map<String, String>, List<String>) -> Unit,
    private val collector: RTBDSPSignalCollector
) : (SignalResult) -> Unit {

    override fun invoke(result: SignalResult) {
        when (result) {
            SignalResult.SUCCESS -> onComplete(collector.signals, collector.errors)
            SignalResult.TIMEOUT -> {
                collector.errors.add("Remaining tasks timed out.")
                onComplete(collector.signals, collector.errors)
                // Set after completion runs, so later DSP answers are logged as past the timeout.
                collector.timedOut = true
            }
        }
    }
}
