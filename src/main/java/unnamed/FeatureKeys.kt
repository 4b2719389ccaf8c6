/*
 * Holds compile-time string keys that name feature settings, such as splash and interaction
 * intervals, notification timing, tab visibility and new-user toggles. Nothing here reads or
 * stores values; callers pair these keys with their own lookups.
 */
package unnamed

object FeatureKeys {

    const val hlhjNotificationShow = "hlhj_notification_show"

    /**
     * 开屏间隔时长(s)
     */
    const val splashIntervalSecond = "splash_interval_second"

    /**
     * The value is one string literal wrapped only for length.
     */
    const val dramaGlobalInteractionIntervalSecond =
        "drama_global_interaction_interval_second"

    /**
     * 短剧通知时长
     */
    const val dramaNotificationTime = "drama_notification_time"

    const val dramaShowVideoTab = "drama_show_video_tab"

    /**
     * Differs from dramaGlobalInteractionIntervalSecond only by lacking the global segment, so the
     * two keys are easy to swap by mistake.
     */
    const val dramaInteractionIntervalSecond = "drama_interaction_interval_second"

    const val lahuoGroup = "lahuo_group"

    const val arkOldUser = "ark_olduser"

    const val launchFrom = "launch_from"

    const val arkNewuserWidgetComp = "ark_newuser_widget_comp"

    const val arkNewuserWidget = "ark_newuser_widget"

    const val dramaNewUserLogin = "drama_new_user_login"

    const val dramaNewUserAutoWithdraw = "drama_new_user_auto_withdraw"

    const val homeTabDrama = "drama_home_tab_drama"

    const val dramaSplashTimeOut = "drama_splash_time_out"
}
