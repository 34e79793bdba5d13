package com.melnoto.sdk

import com.melnoto.sdk.protocols.RTBDSP

/**
 * Delegate interface for receiving callbacks when signal collection
 * from a Demand Side Platform (DSP) succeeds or fails.
 *
 * Implement this interface to respond to signal collection outcomes,
 * such as gathering results and handling errors.
 */
interface RTBDSPDelegate {

    /**
     * Called when a DSP successfully provides signal data.
     *
     * @param dsp The [RTBDSP] instance that provided the signals.
     * @param signals The dictionary of signals, where the key is the signal name
     * and the value is the signal data.
     */
    fun didCollectSignals(dsp: RTBDSP, signals: Map<String, String>)

    /**
     * Called when signal collection fails for a particular DSP.
     *
     * @param dsp The [RTBDSP] instance that failed to provide signals.
     * @param error A descriptive message explaining the signal collection failure.
     */
    fun didFailToCollectSignals(dsp: RTBDSP, error: String)
}
