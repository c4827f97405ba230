package app.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.media.DisplayUtil

/**
 * A 1 dp gap around each cell of the album grid.
 */
class GridSpacingDecoration : RecyclerView.ItemDecoration() {
    private val space = DisplayUtil.dpToPx(1f).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
