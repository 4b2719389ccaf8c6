/*
 * Groups compile-time string keys into two nested objects: one for funnel tracking and one for
 * activity-related fields such as count, position and first-show flag.
 */
package unnamed

object AdKeys {

    object FunnelKeys {
        /** 漏斗埋点标识 */
        const val newOneFunnel = "NewOne_Funnel"

        const val needTime = "need_time_cy"

        const val ecpmNc = "ecpm_nc"

    }

    /**
     * Keys are plain strings, so callers must use these constants rather than retyped literals to
     * stay consistent.
     */
    object ActivityKeys {

        const val activity = "activity"

        const val activityStatus = "activity_status"

        const val ecpmTypeNc = "ecpm_type_nc"

        //活动次数
        const val numberOfTime = "number_of_time_nc"

        const val ecpmNumberNc = "ecpm_number_nc"

        //广告位置
        const val ecpmPositionNc = "ecpm_position_nc"

        //是否首次展示
        const val isFirstShow = "is_first_show"

    }

}
