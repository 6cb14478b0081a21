/*
 * Shrinks a title and an optional subtitle as an AppBarLayout collapses, scaling each text size
 * linearly with the bar's vertical offset. It also shows the title's underline only while the bar
 * is fully expanded. Sizes are read once at construction, and each offset callback recomputes them
 * from that stored state.
 */
package works.vlog.func.helper

import android.support.design.widget.AppBarLayout
import android.util.TypedValue
import android.widget.TextView

import works.vlog.R
import works.vlog.getDimension
import works.vlog.widget.UnderLineTextView

class TitlePercentChangeListener(
        private val title: UnderLineTextView,
        private val subTitle: TextView?,
        collapse: Int = getDimension(R.dimen.abc_action_bar_default_height_material),
        expand: Int = getDimension(R.dimen.title_part_height)) : AppBarLayout.OnOffsetChangedListener {

    /**
     * Scroll range in px; the offset runs from 0 when expanded down toward -total, so percent runs
     * from 0 to about -1.
     */
    private val total = expand - collapse
    private val expandTextSize = getDimension(R.dimen.expand_title_size)
    private val collapseTextSize = getDimension(R.dimen.collapse_title_size)

    /**
     * Captured once so every callback scales from the original size rather than compounding;
     * without a subtitle it is 0 and unused.
     */
    private val subTextSizeOrigin = subTitle?.textSize ?: 0F

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val percent = verticalOffset.toFloat() / total
        // At percent -1 this gives origin + origin * -1 = 0, so the subtitle shrinks to nothing
        // when fully collapsed.
        subTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                subTextSizeOrigin + (subTextSizeOrigin - 0) * percent)
        // Worked example: expand 40, collapse 20, percent -0.5 gives 40 + 20 * -0.5 = 30. The
        // title's own setTextSize takes the value as px.
        title.setTextSize(expandTextSize + (expandTextSize - collapseTextSize) * percent)

        // Comparing with the current state toggles the underline only when it changes, not on
        // every offset.
        if (verticalOffset == 0 && !title.underLinerShow()) {
            title.showUnderLine(true)
        } else if (verticalOffset != 0 && title.underLinerShow()) {
            title.showUnderLine(false)
        }
    }
}
