package app.timer

import android.view.View
import com.melnoto.sdk.internal.adformats.fullscreen.RTBFullscreenActivity
import java.util.TimerTask

/**
 * Makes the close button of the activity visible when the timer fires
 */
internal class CloseButtonTask(private val activity: RTBFullscreenActivity) : TimerTask() {

  /**
   * TimerTask runs on the timer's thread, and views may only be changed on the UI thread.
   */
  override fun run() {
    activity.runOnUiThread { showCloseButton(activity) }
  }

  companion object {
    /**
     * If closeButton was never set, this does nothing.
     */
    @JvmStatic
    fun showCloseButton(activity: RTBFullscreenActivity) {
      activity.closeButton?.visibility = View.VISIBLE
    }
  }

}
