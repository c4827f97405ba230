/*
 * Sets horizontal gaps for a row of items. The first item gets a 16dp left inset, every other item
 * a 12dp left gap, and the last item a 16dp right inset. Dimensions are truncated to whole pixels.
 */
package com.pelvenia.color.paint.creationphoto.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.photoeditor.creationphoto.R

class DecorationNormalItem(private val context: Context) : RecyclerView.ItemDecoration() {
    private val edgeSpacing by lazy {
        context.resources.getDimension(R.dimen.dp_16).toInt()
    }
    private val itemSpacing by lazy {
        context.resources.getDimension(R.dimen.dp_12).toInt()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val adapter = parent.adapter ?: return
        // During removal animations this can be NO_POSITION, which falls to the 12dp case.
        val position = parent.getChildAdapterPosition(view)
        when (position) {
            0 -> {
                outRect.left = edgeSpacing
            }
            else -> {
                outRect.left = itemSpacing
            }
        }
        // With 3 items, only position 2 gets the right edge. A single item at 0 gets both edges.
        when (position) {
            adapter.itemCount - 1 -> {
                outRect.right = edgeSpacing
            }
        }
    }
}
