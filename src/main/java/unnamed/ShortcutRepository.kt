/*
 * Lists the desktop shortcuts on offer, building a new one-item list, with its name decoded again,
 * on every call.
 */
package unnamed

import com.csjsb.smooth.R
import com.obraren.game.commongamenew.StringDecoder

/** 桌面快捷方式可选的名称和图标 */
object ShortcutRepository {
    class Shortcut(val name: String, val resources: Int)

    fun getShortcuts() = listOf(Shortcut(StringDecoder.decode(""), R.mipmap.shortcut_wx_dz))
}
