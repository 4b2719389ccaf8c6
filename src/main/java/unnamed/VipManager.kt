package unnamed

import com.relax.game.business.api.GameBusinessSdk

/** 会员状态由业务 SDK 给出 */
typealias VipManager = GameBusinessSdk
