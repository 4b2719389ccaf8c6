// Stands in for the short-drama content service's drama (com.bytedance.sdk.dp); Gson fills it from the app's items.
package com.bytedance.sdk.dp

class DPDrama {
    var id: Long = 0
    var title: String? = null
    var index: Int = 1
    var total: Int = 0
}
