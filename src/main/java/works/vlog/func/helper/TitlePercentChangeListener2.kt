/*
 * Applies the same linear text scaling as the underline variant, but to a plain TextView title
 * with no underline handling. The total range and text sizes are fixed at construction, and both
 * titles are resized on each offset change.
 */
package works.vlog.func.helper

import android.support.design.widget.AppBarLayout
import android.util.TypedValue
import android.widget.TextView

import works.vlog.R
import works.vlog.getDimension

class TitlePercentChangeListener2(
        private val title: TextView,
        private val subTitle: TextView?,
        collapse: Int = getDimension(R.dimen.abc_action_bar_default_height_material),
        expand: Int = getDimension(R.dimen.title_part_height)) : AppBarLayout.OnOffsetChangedListener {

    private val total = expand - collapse
    private val expandTextSize = getDimension(R.dimen.expand_title_size)
    private val collapseTextSize = getDimension(R.dimen.collapse_title_size)

    private val subTextSizeOrigin = subTitle?.textSize ?: 0F

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val percent = verticalOffset.toFloat() / total
        // At full collapse (percent -1) the subtitle size reaches 0.
        subTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                subTextSizeOrigin + (subTextSizeOrigin - 0) * percent)
        // The unit is given explicitly because the one-argument TextView.setTextSize takes sp,
        // while these sizes are meant as px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                expandTextSize + (expandTextSize - collapseTextSize) * percent)
    }
}
