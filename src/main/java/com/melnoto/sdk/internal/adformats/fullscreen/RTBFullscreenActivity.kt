/*
 * Shows an HTML creative taken from the launching intent. When a close delay is given, the close
 * button stays hidden until a Timer runs CloseButtonTask, which shows it again on the UI thread.
 * Closing and clicks are reported by broadcast Intents, and the timer is cancelled in onDestroy.
 */
package com.melnoto.sdk.internal.adformats.fullscreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import com.melnoto.sdk.R
import ad.interaction.AdInteractionDelegate
import app.timer.CloseButtonTask
import ad.webview.AdWebView
import java.util.Timer

internal class RTBFullscreenActivity : Activity(), AdInteractionDelegate {

  /**
   * This is a public JVM field so that CloseButtonTask can set its visibility directly.
   */
  @JvmField
  var closeButton: Button? = null

  /** Shows the close button after the delay; cancelled when the activity is destroyed. */
  private var timer: Timer? = null

  // region Lifecycle

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Android requires window features to be requested before setContentView is called.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.fullscreen_activity)

    // Ad content
    val adWebView = AdWebView(this)
    val creative = intent.getStringExtra("com.melnoto.sdk.Intent_Creative")
    val pricePerThousand = intent.getFloatExtra("com.melnoto.sdk.Intent_Price_CPM", 0f)
    // The delay is in seconds; a missing extra gives 0, which leaves the button as the layout
    // defines it.
    val closeButtonDelay = intent.getIntExtra("com.melnoto.sdk.Intent_Close_Button_Delay", 0)

    adWebView.adInteractionDelegate = this
    if (creative != null) {
      adWebView.loadHtml(creative, pricePerThousand)
    }

    // Add WebView View
    findViewById<FrameLayout>(R.id.bannerFrame).addView(
        adWebView,
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    )

    // Delay of the close button
    closeButton = findViewById(R.id.closeButton)
    if (closeButtonDelay != 0) {
      closeButton?.visibility = View.GONE

      val task = CloseButtonTask(this)
      val timer = Timer()
      this.timer = timer
      // For example, a delay of 5 schedules the task after 5000 ms; converting to Long first keeps
      // the product from overflowing Int.
      timer.schedule(task, closeButtonDelay.toLong() * 1000)
    }
  }

  override fun onDestroy() {
    timer?.cancel()
    super.onDestroy()
  }

  // endregion

  // region Public Functions

  fun closeAd(view: View?) {
    // Send broadcast that the ad was closed
    sendBroadcast(Intent("RTB_FULLSCREEN_ACTIVITY_FINISH"))
    finish()
  }

  override fun onBackPressed() {
    if (closeButton?.visibility == View.VISIBLE) {
      closeAd(null)
    }
  }

  override fun didClick() {
    sendBroadcast(Intent("RTB_FULLSCREEN_ACTIVITY_AD_CLICKED"))
  }

  // endregion

}
