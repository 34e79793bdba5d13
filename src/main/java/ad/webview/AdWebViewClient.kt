package ad.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Treats a navigation away from the creative as the ad's click: the delegate hears it, the URL
 * opens in the browser and the WebView stays on the creative.
 */
class AdWebViewClient(private val adWebView: AdWebView) : WebViewClient() {
    @Deprecated("Also reached from the WebResourceRequest overload, whose default calls this one.")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        adWebView.adInteractionDelegate?.didClick()
        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }
}
