// Stands in for the sign-in service's platforms (com.umeng.socialize): the one the app uses, with its app's package.
package com.umeng.socialize.bean

enum class SHARE_MEDIA(val packageName: String) {
    WEIXIN("com.tencent.mm")
}
