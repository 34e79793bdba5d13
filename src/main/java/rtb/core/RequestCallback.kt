package rtb.core

import ad.signal.SignalTimeoutCallback
import java.util.Timer
import kotlin.concurrent.schedule

class RequestCallback(
    val action: SignalTimeoutCallback,
    val timeout: Long
) {
    /**
     * Starts at zero for every new callback.
     */
    var pendingTasks: Int = 0
    var timer: Timer? = null
    private var finished = false

    /**
     * Counts one more outstanding task; the first one starts the timeout.
     */
    @Synchronized
    fun addPendingTask() {
        if (timer == null) {
            timer = Timer(true).apply { schedule(timeout * 1000) { finish(SignalResult.TIMEOUT) } }
        }
        pendingTasks++
    }

    /**
     * Counts one task as answered; when none is left the action runs with SUCCESS.
     */
    fun removePendingTask() {
        if (synchronized(this) { --pendingTasks == 0 }) {
            finish(SignalResult.SUCCESS)
        }
    }

    /**
     * Runs the action once, with the first result that comes, outside the lock.
     */
    private fun finish(result: SignalResult) {
        synchronized(this) {
            if (finished) return
            finished = true
            timer?.cancel()
        }
        action(result)
    }
}
