/*
 * Reads one remote switch from the same MMKV store as FeatureConfig; it is off when the key was
 * never written.
 */
package unnamed

object FeatureSwitch {
    /** 远程开关：是否引导新用户添加桌面挂件 */
    fun isWidgetEnabled() = FeatureConfig.remote(FeatureKeys.arkNewuserWidget, false)
}
