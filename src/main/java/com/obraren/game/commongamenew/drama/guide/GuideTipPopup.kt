package com.obraren.game.commongamenew.drama.guide

/** 新用户转盘提示气泡 (activity, title).showAt(anchor)，即 NewUserTurnGuide */
typealias GuideTipPopup = NewUserTurnGuide
