/*
 * Builds a horizontal pull-to-refresh header of an icon and a text line, which SmartRefreshLayout
 * redraws through onStateChanged on each refresh state change. Each call sets which of the arrow
 * and spinner shows, the arrow's turn and the title text, all from the new state alone, so the old
 * state is never read. getView returns the header itself, so the layout places this LinearLayout
 * as is.
 */
package works.vlog.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import works.vlog.R

/**
 * Pull-to-refresh header: an arrow (turned up once a release would refresh) or a spinner while
 * refreshing, beside a line of text naming the state.
 */
class ArrowsRefreshHeader(context: Context) : LinearLayout(context), RefreshHeader {

    private val arrow = ImageView(context)
    private val progress = ProgressBar(context)
    private val title = VlogTextView(context)

    init {
        gravity = Gravity.CENTER
        // Sizes are in dp. At density 2, the vertical padding is 32 px and the arrow and spinner
        // are 40 px squares.
        val dp = resources.displayMetrics.density
        val pad = (16 * dp).toInt()
        val size = (20 * dp).toInt()
        setPadding(0, pad, 0, pad)
        arrow.setImageResource(android.R.drawable.arrow_down_float)
        progress.visibility = GONE
        addView(arrow, size, size)
        addView(progress, size, size)
        // The title sits half the padding, 8 dp, to the right of the icons.
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { leftMargin = pad / 2 })
        // This starts on the pull text, the same text onStateChanged falls back to for any state
        // it doesn't name.
        title.setText(R.string.refresh_header_pull)
    }

    override fun getView(): View = this

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        val refreshing = newState == RefreshState.Refreshing
        progress.visibility = if (refreshing) VISIBLE else GONE
        // After RefreshFinish both icons are gone, so only the finish text shows.
        arrow.visibility = if (refreshing || newState == RefreshState.RefreshFinish) GONE else VISIBLE
        // A turn of 180 points the down arrow up only in ReleaseToRefresh. Every other state
        // resets it to 0.
        arrow.rotation = if (newState == RefreshState.ReleaseToRefresh) 180f else 0f
        title.setText(when (newState) {
            RefreshState.ReleaseToRefresh -> R.string.refresh_header_release
            RefreshState.Refreshing -> R.string.refresh_header_refreshing
            RefreshState.RefreshFinish -> R.string.refresh_header_finish
            else -> R.string.refresh_header_pull
        })
    }
}
