/*
 * Only holds the Listener interface; the object keeps no state of its own.
 */
package unnamed

object LevelUpgrade {
    /** level 为升到的等级，没有升级时为 0 */
    interface Listener {
        fun onUpgrade(level: Int)
    }
}
