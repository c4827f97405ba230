package app.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.media.DisplayUtil

/**
 * A gap of dp around each cell of a grid, 1 dp in the album.
 */
open class GridSpacingDecoration(dp: Float = 1f) : RecyclerView.ItemDecoration() {
    private val space = DisplayUtil.dpToPx(dp).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
