package ad.webview

import ad.interaction.AdInteractionDelegate
import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import rtb.core.Taggable

/**
 * A custom [FrameLayout] that wraps a [WebView] used to render ad content.
 *
 * Initialization:
 * - Disables scrollbars, nested scrolling and scroll containment on the layout and the [WebView].
 * - Sets an [AdWebChromeClient] and an [AdWebViewClient].
 * - Clears history and cache, and enables JavaScript.
 *
 * Touch Handling:
 * - Suppresses [MotionEvent.ACTION_MOVE] to avoid content gestures or scrolling within the ad.
 *
 * Content Handling:
 * - Provides [loadHtml] method which:
 *     - Wraps raw HTML with `<html>`, `<head>`, and `<body>` tags if needed.
 *     - Injects basic styles for centered content.
 *     - Replaces `${AUCTION_PRICE}` placeholder with a dynamic price.
 *     - Loads the content as `text/html` with `utf-8` encoding.
 *
 * @param context The context in which the [AdWebView] is created.
 */
@SuppressLint("ViewConstructor")
class AdWebView(context: Context) : FrameLayout(context), Taggable {

    /** The internal [WebView] instance used to render ad content. */
    private val webView = WebView(context)

    /** Delegate that handles ad interaction events. */
    var adInteractionDelegate: AdInteractionDelegate? = null

    init {
        // Layout and scroll behavior
        visibility = View.VISIBLE
        isHorizontalScrollBarEnabled = false
        isNestedScrollingEnabled = false
        isScrollContainer = false
        isVerticalScrollBarEnabled = false

        webView.isHorizontalScrollBarEnabled = false
        webView.isNestedScrollingEnabled = false
        webView.isScrollContainer = false
        webView.isVerticalScrollBarEnabled = false

        // Custom client handlers
        webView.webChromeClient = AdWebChromeClient()
        // The client receives this wrapper rather than the inner WebView.
        webView.webViewClient = AdWebViewClient(this)

        // Clear history & cache
        webView.clearHistory()
        // Passing true also clears disk files, not only the in-memory cache.
        webView.clearCache(true)

        // Allow JS & popups
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        // Block ACTION_MOVE touches
        webView.setOnTouchListener(isMoveEvent)

        // The WebView is added last, after all settings and clients are in place.
        addView(webView)
    }

    /**
     * Loads custom HTML into the [WebView] with price placeholders replaced.
     *
     * @param html The raw HTML to load.
     * @param price The auction price to inject into the HTML where `${AUCTION_PRICE}` appears.
     */
    fun loadHtml(html: String, price: Float) {
        // Posted to the view's message queue, so loading runs on the UI thread even when called
        // from another thread.
        post { loadHtmlWithPrice(html, price, this) }
    }

    override fun getTag(): String {
        return "RTBAdWebView"
    }

    companion object {
        /**
         * Ignores [MotionEvent.ACTION_MOVE] to disable scrolling and gesture-based interactions.
         */
        private val isMoveEvent: (View?, MotionEvent) -> Boolean = { _, motionEvent -> motionEvent.action == MotionEvent.ACTION_MOVE }

        /**
         * Constructs the full HTML document with injected CSS, replaces the price placeholder
         * and loads the result into the [WebView].
         *
         * @param html The raw HTML content.
         * @param price The price to replace `${AUCTION_PRICE}` with.
         * @param adWebView The [AdWebView] instance to load the content into.
         */
        private fun loadHtmlWithPrice(html: String, price: Float, adWebView: AdWebView) {
            // Each check tests the original html, not tmp, so tags added by an earlier step do not
            // count as present.
            var tmp = html
            // If html tag missing add html tags
            if (!html.contains("<html")) {
                tmp = "<html>$html</html>"
            }
            // If head tag missing add head tag
            if (!html.contains("<head")) {
                // Only a literal "<html>" is matched; an input with "<html lang=...>" and no head
                // gets no head, and the style below is then not injected.
                tmp = tmp.replace(
                    oldValue = "<html>",
                    newValue = "<html><head></head>"
                )
            }
            // If body tag missing add body tag
            if (!html.contains("<body")) {
                // Example: "<p>x</p>" becomes "<html><head></head><body><p>x</p></body></html>".
                tmp = tmp
                    .replace(
                        oldValue = "</head>",
                        newValue = "</head><body>"
                    )
                    .replace(
                        oldValue = "</html>",
                        newValue = "</body></html>"
                    )
            }
            // Every "</head>" gets the style, so duplicate closing tags inject it more than once.
            tmp = tmp
                .replace(
                    oldValue = "</head>",
                    newValue = "<style>body {width: 100%; height: 100%; padding:0; margin:0; display: table; scale: 1; } center {display: table-cell; vertical-align: middle;}" +
                            "</style>" +
                            "</head>"
                )
                .replace(
                    oldValue = "\${AUCTION_PRICE}",
                    newValue = price.toString()
                )
            // With a null base URL, relative links in the ad have no origin to resolve against.
            adWebView.webView.loadDataWithBaseURL(null, tmp, "text/html", "utf-8", null)
        }
    }
}
