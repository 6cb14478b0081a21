/*
 * A text view styled as a section title: bold black 24sp text.
 */
package works.vlog.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import works.vlog.R
import works.vlog.resource
import works.vlog.utils.DimensionUtils

/**
 * 通用标题:说明文字样式
 */
class ItemTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VlogTextView(context, attrs, defStyleAttr) {

    init {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)
        // Top and bottom padding are converted from dp, 20 above and 28 below.
        setPadding(0, DimensionUtils.dpToPx(20F), 0, DimensionUtils.dpToPx(28F))
        setTextColor(resource.getColor(R.color.black))
        setTextStyle(Typeface.BOLD)
    }
}
