package com.pelvenia.color.paint.creationphoto.component

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid that does not scroll; the list around it does.
 */
class LayoutManagerForbiddenScroll(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun canScrollVertically() = false

    override fun canScrollHorizontally() = false
}
