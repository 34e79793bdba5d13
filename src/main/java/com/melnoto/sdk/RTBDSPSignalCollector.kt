package com.melnoto.sdk

import ad.signal.SignalTimeoutCallback
import com.melnoto.sdk.protocols.RTBDSP
import rtb.core.RequestCallback
import rtb.core.Taggable
import rtb.core.logDebug
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * A delegate implementation for collecting signals from multiple DSPs concurrently.
 *
 * This class acts as a signal collector, aggregating signal data and errors from each DSP
 * and managing parallel loading with a timeout mechanism.
 *
 * It implements [RTBDSPDelegate] to receive callbacks for each DSP and responds
 * accordingly by updating the collected signals and errors.
 */
class RTBDSPSignalCollector : RTBDSPDelegate {
    /**
     * Seconds to wait for all DSPs before the collection times out.
     */
    private val timeoutSeconds = 5L

    /**
     * Signal key-value pairs collected from all DSPs.
     */
    internal val signals: HashMap<String, String> = hashMapOf()

    /**
     * List of collected errors.
     */
    internal val errors: ArrayList<String> = arrayListOf()

    /**
     * Flag indicating if signal collection has timed out.
     */
    internal var timedOut = false
    /**
     * Tracks outstanding DSPs for the current collection; each collectSignal call replaces it.
     */
    private var pendingBatch: RequestCallback? = null

    /**
     * The batches still waiting on each DSP, oldest first; an answer counts for the batch that asked first.
     */
    private val awaitedBatches = ConcurrentHashMap<RTBDSP, ConcurrentLinkedQueue<RequestCallback>>()

    /**
     * Begins loading signals from all DSPs in parallel. If the process does not complete
     * within [timeoutSeconds], a timeout callback is triggered with partial results.
     *
     * @param dsps Array of DSPs to collect signals and errors from.
     * @param completion Callback invoked when all signals are collected or the collection times out.
     */
    fun collectSignal(dsps: List<RTBDSP>?, completion: (Map<String, String>, List<String>) -> Unit) {
        // Reset first so a collector reused after a timeout logs new results normally.
        timedOut = false
        // Null or empty input completes at once with empty results and starts no timeout.
        if (dsps.isNullOrEmpty()) {
            completion(emptyMap(), emptyList())
            return
        }
        // Each collection reports only its own results.
        signals.clear()
        errors.clear()
        pendingBatch = RequestCallback(
            action = SignalTimeoutCallback(
                onComplete = completion,
                collector = this@RTBDSPSignalCollector
            ),
            timeout = timeoutSeconds
        )
        // The delegate and pending count are set before loadSignals, so a DSP that answers
        // synchronously still decrements a counted task.
        for (dsp in dsps) {
            dsp.run {
                signalsDelegate = this@RTBDSPSignalCollector
                pendingBatch?.run(RequestCallback::addPendingTask)
                pendingBatch?.let { awaitedBatches.getOrPut(this) { ConcurrentLinkedQueue() }.add(it) }
                loadSignals()
            }
        }
    }

    override fun didCollectSignals(dsp: RTBDSP, signals: Map<String, String>) {
        logger.logDebug("did collect signals from $dsp${if (timedOut) { " but after timeout, will be ignored" } else ""}")
        // Results are merged even after a timeout; since completion got the same map instance,
        // later keys may still appear in it. Duplicate keys keep the last value. An answer to a
        // replaced batch is not merged into the current one.
        val batch = awaitedBatches[dsp]?.poll()
        if (batch === pendingBatch) this@RTBDSPSignalCollector.signals.putAll(signals)
        batch?.run(RequestCallback::removePendingTask)
    }

    override fun didFailToCollectSignals(dsp: RTBDSP, error: String) {
        logger.logDebug("did fail to collect signals from $dsp")
        // Errors share one list with the timeout message.
        val batch = awaitedBatches[dsp]?.poll()
        if (batch === pendingBatch) errors.add(error)
        batch?.run(RequestCallback::removePendingTask)
    }
    
    private companion object {
        val logTag: String
            get() = RTBDSPSignalCollector::class.java.simpleName
    }

    private val logger: Taggable = object : Taggable {
        override fun getTag(): String = logTag
    }
}
