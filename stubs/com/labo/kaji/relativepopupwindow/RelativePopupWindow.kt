// Stands in for the RelativePopupWindow library (com.labo.kaji), not on the registries: a PopupWindow shown at a
// position relative to an anchor view.
package com.labo.kaji.relativepopupwindow

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow

open class RelativePopupWindow(context: Context) : PopupWindow(context) {
    /** vertPos: 0 centre, 1 above, 2 below; horizPos: 0 centre, 1 left of, 2 right of the anchor; then moved by x, y. */
    fun showOnAnchor(anchor: View, vertPos: Int, horizPos: Int, x: Int, y: Int) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val w = contentView.measuredWidth
        val h = contentView.measuredHeight
        // Only centre, above and below are handled here. The library's edge-alignment positions
        // fall to else, so the content is not shifted vertically.
        val dy = when (vertPos) {
            VerticalPosition.ABOVE -> -(h + anchor.height)
            VerticalPosition.CENTER -> -(anchor.height + h) / 2
            else -> 0
        }
        val dx = when (horizPos) {
            HorizontalPosition.LEFT -> -w
            HorizontalPosition.RIGHT -> anchor.width
            HorizontalPosition.CENTER -> (anchor.width - w) / 2
            else -> 0
        }
        showAsDropDown(anchor, x + dx, y + dy, Gravity.NO_GRAVITY)
    }

    object VerticalPosition {
        const val CENTER = 0
        const val ABOVE = 1
        const val BELOW = 2
    }

    object HorizontalPosition {
        const val CENTER = 0
        const val LEFT = 1
        const val RIGHT = 2
    }
}
