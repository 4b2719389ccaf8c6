// Stands in for the tube service's page parameters (com.kwad.sdk). The plain page has no unlock tip dialog,
// no page opening by itself and no tube panel: those switches have nothing to turn off.
package com.kwad.sdk.api.tube

class KSTubeParam private constructor() {
    fun setDisableUnLockTipDialog(disable: Boolean) = this
    fun setDisableAutoOpenPlayPage(disable: Boolean) = this
    fun setDisableShowTubePanelEntry(disable: Boolean) = this

    companion object {
        @JvmStatic
        fun obtain() = KSTubeParam()
    }
}
