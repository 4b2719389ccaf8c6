// Stands in for the ad service's callback beans (com.xm.ark); the stand-in ads never fail nor give extra rewards.
package com.xm.ark.adcore.core.bean

class ErrorInfo

class ExtraRewardInfo

class AdExtraRewardInfo
