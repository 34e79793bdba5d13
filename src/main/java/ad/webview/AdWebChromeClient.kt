package ad.webview

import android.webkit.WebChromeClient

/**
 * The chrome client of an [AdWebView]; the platform's default behaviour serves.
 */
class AdWebChromeClient : WebChromeClient()
