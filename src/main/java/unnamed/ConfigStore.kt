package unnamed

/** 微信绑定状态和头像，与 FeatureConfig 是同一份 */
typealias ConfigStore = FeatureConfig
