/*
 * ImageView that clips its drawing to a rounded rectangle and can derive its height from its
 * width. Both settings come from XML attributes, and an aspect value of -1 means the normal height
 * measurement is used.
 */
package works.vlog.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

import works.vlog.R

class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(
    context, attrs, defStyleAttr) {
    private val mRectF = RectF()
    private val mPath = Path()

    private var mCornerRadius = 0.0f
    private var mAspectRadio = -1f

    init {
        if (attrs != null) {
            val tar = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView)
            mCornerRadius = tar.getDimension(R.styleable.RoundImageView_radiusCorner, 0.0f)
            mAspectRadio = tar.getFloat(R.styleable.RoundImageView_aspectRadio, -1f)
            tar.recycle()
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // The height is width divided by the ratio, so a 300px width with a ratio of 1.5 gives an
        // exact 200px height.
        val height = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) / mAspectRadio).toInt(), MeasureSpec.EXACTLY)
        if (mAspectRadio != -1f) {
            super.onMeasure(widthMeasureSpec, height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The path is rebuilt on every draw from the current size, so it follows resizes. Clipping
        // before super.onDraw trims the image to the rounded corners.
        mRectF.set(0f, 0f, width.toFloat(), height.toFloat())
        mPath.reset()
        mPath.addRoundRect(mRectF, mCornerRadius, mCornerRadius, Path.Direction.CW)
        canvas.clipPath(mPath)
        super.onDraw(canvas)
    }
}
