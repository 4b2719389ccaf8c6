/*
 * Sets or clears the window's keep-screen-on flag for the drama feed. Only a context that is
 * itself an Activity is affected; any other context, including a wrapper around an Activity,
 * leaves the window untouched.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.WindowManager

/**
 * 剧集流显示时保持屏幕常亮; 隐藏时视频又开始播放, 不再让它保持常亮
 */
object FeedWindowHelper {
    fun onShown(context: Context) {
        (context as? Activity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun onVideoPlayWhenHidden(context: Context) {
        (context as? Activity)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
