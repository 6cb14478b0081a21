/*
 * A vertical container for the about credits that stacks its children top to bottom itself,
 * honouring each child's horizontal gravity and margins. onMeasure adds the height from margins,
 * whose getter also stores half of each slack in contentMargin and logoMargin. onLayout then adds
 * those halves above and below the content and logTv children, so each sits centred in a band that
 * is 40% of the screen height minus the status bar. onLayout depends on onMeasure having run first
 * to fill those two fields.
 */
package works.vlog.activities

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import works.vlog.R
import works.vlog.utils.DimensionUtils

class MovieAbout:LinearLayout{

    private var logoMargin = 0
    private var contentMargin = 0
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight + this.margins)
    }

    // 让内容和标志各自在 40% 的可用高度内垂直居中所需的额外高度
    private val margins: Int
        get() {
            // Worked example: with HEIGHT_PIXELS 2000 and STATUS_BAR_HEIGHT 100, space is 760. A
            // 200 px content view leaves 560 px, so contentMargin is 280, and 560 px is added to
            // the total height.
            val space = (0.4f * (DimensionUtils.HEIGHT_PIXELS - DimensionUtils.STATUS_BAR_HEIGHT)).toInt()
            val contentMeasureHeight = space - findViewById<TextView>(R.id.content).measuredHeight
            contentMargin = contentMeasureHeight / 2
            val logoMeasuredHeight = space - findViewById<TextView>(R.id.logTv).measuredHeight
            logoMargin = logoMeasuredHeight / 2
            return logoMeasuredHeight + contentMeasureHeight
        }
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Children are stacked from top 0, so paddingTop is not applied; the horizontal position works
     * like LinearLayout's vertical mode.
     */
    @SuppressLint("RtlHardcoded")
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val parentLeft = paddingLeft
        val parentRight = r - l - paddingRight
        val parentLeftWithoutPadding = parentLeft
        val parentRightWithoutPadding = r - l - paddingRight
        val childStart = parentLeftWithoutPadding
        val childCount = childCount
        var childTop = 0
        var index = 0
        while (index < childCount) {
            val child = getChildAt(index)
            var childLeft: Int
            if (child != null) {
                // GONE children are skipped entirely and take no vertical space.
                if (child.visibility != View.GONE) {
                    val width = child.measuredWidth
                    val height = child.measuredHeight
                    val layoutParams = child.layoutParams as LayoutParams
                    var gravity = layoutParams.gravity
                    // A negative gravity means none was set, since LinearLayout.LayoutParams
                    // defaults to -1; such children are centred horizontally.
                    if (gravity < 0) {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    when (Gravity.getAbsoluteGravity(gravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
                        // For example, with an inner width of 1000 and a 600 px child with no
                        // margins, childLeft is paddingLeft plus 200.
                        Gravity.CENTER_HORIZONTAL -> childLeft = childStart + (parentRight - parentLeft - width) / 2 + layoutParams.leftMargin - layoutParams.rightMargin
                        Gravity.RIGHT -> childLeft = parentRightWithoutPadding - width - layoutParams.rightMargin
                        Gravity.LEFT -> childLeft = layoutParams.leftMargin + childStart
                        else -> childLeft = layoutParams.leftMargin + childStart
                    }
                    // Added above and below for this pass only, so each layout centres anew
                    val extra = when (child.id) {
                        R.id.content -> contentMargin
                        R.id.logTv -> logoMargin
                        else -> 0
                    }
                    // childTop keeps adding up, so each child starts below the previous child's
                    // height, bottom margin and extra.
                    childTop += layoutParams.topMargin + extra
                    child.layout(childLeft, childTop, childLeft + width, childTop + height)
                    childTop += height + layoutParams.bottomMargin + extra
                }
            }
            index++
        }
    }
}
