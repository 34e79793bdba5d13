/*
 * Sends one HTTP GET on its own thread, which the constructor starts, and reports the outcome to a
 * callback at most once. execute builds the query URL, arms a timer and reads a 200 body. It turns
 * an "error" field into an Error and otherwise parses the body into a Success; a non-200 answer or
 * an exception ends in fail. Delivery and fail share the lock, check cancelled and clear callback.
 */
package rtb.net

import android.net.Uri
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.Timer
import org.json.JSONException
import org.json.JSONObject
import rtb.core.RtbLog
import rtb.core.Taggable

class RtbGetRequest(private val params: HashMap<String, String>?, private var callback: RequestCallback?, private val connectTimeout: Int, private val readTimeout: Int) : Thread(), Taggable {
    private val url: String = System.getProperty("rtb.server.url") ?: "https://node1-rtb.bidserver.example/"
    private var connection: HttpURLConnection? = null
    private val timer = Timer()
    private var cancelled = false

    /**
     * The properties declared above are initialised before this runs, so run sees them ready;
     * calling start() again would throw.
     */
    init {
        start()
    }

    override fun run() {
        try {
            execute(params)
        } catch (exception: Exception) {
            // After cancellation, exceptions are dropped silently, because fail has already
            // settled the callback.
            if (!cancelled) {
                RtbLog.let { if (it.isLoggable(Log.ERROR)) it.printChunked(Log.ERROR, it.withTag(
                    this, "Error sending GET request") + """
                
                ${Log.getStackTraceString(exception)}
                """.trimIndent()
                ) }
                fail(exception.message ?: "Unknown error sending GET request")
            }
        }
    }

    override fun getTag(): String = "RTBGetRequest"

    private fun execute(params: HashMap<String, String>?) {
        // Cancels the request once the longer of the two timeouts has passed
        val timeout = connectTimeout.coerceAtLeast(readTimeout)
        // Example: connectTimeout 3000 and readTimeout 5000 give a 5000 ms task.
        timer.schedule(TimeoutTask(this), timeout.toLong())

        val uriBuilder = Uri.parse(url).buildUpon()
        params?.forEach { (key, value) ->
            uriBuilder.appendQueryParameter(key, value)
        }
        val uri = uriBuilder.build()

        val url = URL(uri.toString())
        if (RtbLog.isLoggable(Log.VERBOSE)) {
            RtbLog.printChunked(Log.VERBOSE, RtbLog.withTag(this, "Request: $url"))
        }

        connection = url.openConnection() as HttpURLConnection
        connection!!.setRequestProperty("User-Agent", System.getProperty("http.agent"))
        connection!!.also {
            it.connectTimeout = connectTimeout
            it.readTimeout = readTimeout
        }

        var response: String? = null
        // If the request is already cancelled, nothing is sent, and the null response leads to
        // fail, which then reports nothing.
        if (!isInterrupted && !cancelled) {
            // Reading responseCode makes the connection; any code other than 200 leaves response
            // null.
            val responseCode = connection?.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = connection!!.inputStream
                val inputStreamReader = BufferedReader(InputStreamReader(inputStream))

                val buffer = CharArray(256)
                val stringBuilder = StringBuilder()
                var read = inputStreamReader.read(buffer, 0, buffer.size)
                while (read != -1) {
                    stringBuilder.appendRange(buffer, 0, read)
                    read = inputStreamReader.read(buffer, 0, buffer.size)
                }
                inputStreamReader.close()
                response = stringBuilder.toString()

                if (RtbLog.isLoggable(Log.VERBOSE)) {
                    RtbLog.printChunked(Log.VERBOSE, RtbLog.withTag(this, "Response: $response"))
                }
            } else if (RtbLog.isLoggable(Log.VERBOSE)) {
                RtbLog.printChunked(Log.VERBOSE, RtbLog.withTag(this, "Get request failed, response code: $responseCode"))
            }
        }

        // The timer and the connection are released before any result is dispatched.
        timer.cancel()
        connection?.disconnect()

        if (response == null) {
            fail("Get request failed")
        } else {
            // This shares the lock with fail, so a timeout cannot report between the cancelled
            // check and delivery; clearing callback afterwards makes it fire once.
            synchronized(this) {
                if (!isInterrupted && !cancelled && callback != null) {
                    // A body that isn't a JSON object or has no "error" field gives null and is
                    // treated as success; {"error":"x"} becomes an Error with type UNKNOWN.
                    val error = try {
                        JSONObject(response).getString("error")
                    } catch (exception: JSONException) {
                        null
                    }
                    if (error != null) {
                        val caller = callback!!.client
                        if (RtbLog.isLoggable(Log.ERROR)) {
                            RtbLog.printChunked(Log.ERROR, RtbLog.withTag(caller, error))
                        }
                        callback!!.onResult(Error(RTBResponseError(errorDescription = error)))
                    } else {
                        val rtbResponse = callback!!.responseParser.responseForString(response)
                        callback!!.onResult(Success(rtbResponse))
                    }
                }
                callback = null
            }
        }
    }

    /**
     * Reports the error only if nothing has been delivered or cancelled, then makes the request
     * inert: callback cleared, cancelled set, timer stopped, thread interrupted, connection
     * closed.
     */
    @Synchronized
    internal fun fail(error: String) {
        val callback = callback
        if (!isInterrupted && !cancelled && callback != null) {
            callback.onResult(Error(RTBResponseError(errorDescription = error)))
        }
        this.callback = null
        cancelled = true
        timer.cancel()
        try {
            interrupt()
            connection?.disconnect()
        } catch (exception: Exception) {
            RtbLog.let { if (it.isLoggable(Log.ERROR)) it.printChunked(Log.ERROR, it.withTag(
                this, "Failed to cancel GetRequest, exception: ${exception.message}")
            ) }
        }
    }
}
