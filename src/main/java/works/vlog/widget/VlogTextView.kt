package works.vlog.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * The app's base text view.
 */
open class VlogTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Keeps the current typeface and applies a Typeface style, e.g. Typeface.BOLD.
     */
    fun setTextStyle(style: Int) {
        setTypeface(typeface, style)
    }
}
