/*
 * Writes SDK messages to logcat under one shared tag, prefixing each with the caller's own tag and
 * splitting long text into pieces that logcat can hold. isLoggable gates only the debug helper,
 * while v, w and e always print.
 */
package rtb.core

import android.util.Log

object RtbLog {
    private const val TAG = "RTBSdk"
    private const val MAX_LOG_LENGTH = 4000
    /**
     * With the default ASSERT, lower levels pass only if logcat enables the tag; lowering it to
     * DEBUG (3) admits DEBUG and above but not VERBOSE (2).
     */
    var minLevel = Log.ASSERT

    fun isLoggable(type: Int): Boolean {
        return Log.isLoggable(TAG, type) || minLevel <= type
    }

    fun printChunked(type: Int, message: String) {
        var remainingMessage = message
        // Split long messages at the last line break that fits, as logcat truncates long entries
        while (remainingMessage.length > MAX_LOG_LENGTH) {
            val searchIndex = remainingMessage.lastIndexOf("\n", MAX_LOG_LENGTH).let {
                if (it == -1) MAX_LOG_LENGTH else it
            }
            
            val chunk = remainingMessage.substring(0, searchIndex)
            Log.println(type, TAG, chunk)
            
            // Example: a 5000-character message whose last newline within the first 4000
            // characters is at index 3000 prints characters 0 to 2999, then continues from the
            // newline with whitespace and control characters trimmed from both ends.
            remainingMessage = remainingMessage.substring(searchIndex).trim { it <= ' ' }
        }
        Log.println(type, TAG, remainingMessage)
    }

    fun withTag(taggable: Taggable, message: String): String {
        return "${taggable.getTag()}: $message"
    }

    fun v(taggable: Taggable, message: String) = printChunked(Log.VERBOSE, withTag(taggable, message))

    fun w(taggable: Taggable, message: String) = printChunked(Log.WARN, withTag(taggable, message))

    fun e(taggable: Taggable, message: String) = printChunked(Log.ERROR, withTag(taggable, message))
}

fun Taggable.logDebug(message: String) {
    if (RtbLog.isLoggable(Log.DEBUG)) {
        RtbLog.printChunked(Log.DEBUG, RtbLog.withTag(this, message))
    }
}
