package unnamed

/** 开屏超时时长存在 DramaPrefs 中 */
typealias SplashConfig = DramaPrefs
