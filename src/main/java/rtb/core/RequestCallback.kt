package rtb.core

import ad.signal.SignalTimeoutCallback
import java.util.Timer

class RequestCallback(
    val action: SignalTimeoutCallback,
    val timeout: Long
) {
    /**
     * Starts at zero for every new callback.
     */
    var retries: Int = 0
    var timer: Timer? = null
}
