package com.photo.creation.editor.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.media.DisplayUtil

/**
 * A 4 dp gap around each cell of the share page's grid.
 */
class SpaceItemDecoration : RecyclerView.ItemDecoration() {
    private val space = DisplayUtil.dpToPx(4f).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
