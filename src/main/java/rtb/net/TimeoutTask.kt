package rtb.net

import java.util.TimerTask

/**
 * Fails the request when it has not finished in time.
 */
class TimeoutTask(private val request: RtbGetRequest) : TimerTask() {
    override fun run() {
        request.fail("Request timed out")
    }
}
