/*
 * A layout holding a VlogTextView with an underline view beneath it, configured from XML
 * attributes. The init block inflates the child layout first, so later lookups by id can find the
 * text and underline views. It then reads attributes and sizes the underline. onFinishInflate
 * pushes the stored size, colour and text onto the text view. The public methods change the text
 * size or toggle the underline at runtime.
 */
package works.vlog.widget

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import works.vlog.R
import works.vlog.utils.DimensionUtils

class UnderLineTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Stored in pixels, because setTextSize and onFinishInflate apply it with COMPLEX_UNIT_PX.
     */
    private var textSize: Float = DimensionUtils.dpToFloatPx(16f)
    var textColor: Int = Color.BLACK

    var text = ""
        set(value) {
            field = value
            // The safe call skips the update if the text view cannot be found; the stored field
            // still changes.
            findViewById<VlogTextView>(R.id.textView)?.setText(value)
        }

    private var underLineMargin: Int = DimensionUtils.dpToPx(2f)
    private var underLineHeight: Int = DimensionUtils.dpToPx(1.5f)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_underline_textview, this, true)
        // With no attributes, the defaults above stay in place and the underline keeps the margin
        // and height from its layout XML.
        attrs?.apply {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.UnderLineTextView)

            textSize = typedArray.getDimension(R.styleable.UnderLineTextView_textSize, DimensionUtils.dpToFloatPx(16f))
            textColor = typedArray.getColor(R.styleable.UnderLineTextView_textColor, Color.BLACK)
            text = typedArray.getString(R.styleable.UnderLineTextView_text) ?: ""
            underLineMargin = typedArray.getDimensionPixelSize(R.styleable.UnderLineTextView_underLineMargin, DimensionUtils.dpToPx(2f))
            underLineHeight = typedArray.getDimensionPixelSize(R.styleable.UnderLineTextView_underLineHeight, DimensionUtils.dpToPx(1.5f))

            typedArray.recycle()

            var underLine = findViewById<View>(R.id.underLine)

            (underLine.layoutParams as LayoutParams).apply {
                topMargin = underLineMargin
                height = underLineHeight
            }

        }
    }

    /**
     * Reapplies the fields after inflation. Text assigned through the setter is applied
     * immediately, but size and colour from attributes only reach the text view here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<VlogTextView>(R.id.textView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        findViewById<VlogTextView>(R.id.textView).setTextColor(textColor)
        findViewById<VlogTextView>(R.id.textView).setText(text)
    }

    fun setTextSize(textSize: Float) {
        this.textSize = textSize
        findViewById<VlogTextView>(R.id.textView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

    }

    /**
     * INVISIBLE, not GONE, keeps the underline's space, so the text does not shift when it is
     * toggled.
     */
    fun showUnderLine(isShow: Boolean) {
        findViewById<View>(R.id.underLine).visibility = if (isShow)
            View.VISIBLE
        else
            View.INVISIBLE
    }

    fun underLinerShow(): Boolean {
        return findViewById<View>(R.id.underLine).visibility == View.VISIBLE
    }
}
