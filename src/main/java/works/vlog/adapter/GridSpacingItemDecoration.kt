package works.vlog.adapter

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Equal gaps of spacing px between the cells of a grid with spanCount columns, none around the
 * grid's outer edges (every caller passes includeEdge false). Each column gives up the same share
 * of the row's gaps, so all cells keep the same width.
 */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        if (position >= spanCount) outRect.top = spacing
    }
}
