/*
 * Keeps the display metrics that initDimension reads, so later conversions need no Context; dip2px
 * alone reads the given context on each call.
 */
package works.vlog.utils

import android.content.Context
import kotlin.math.roundToInt

/**
 * Screen sizes and dp conversions; initDimension must run first (MainApplication does).
 */
object DimensionUtils {
    /**
     * Stay 0 until initDimension runs.
     */
    var WIDTH_PIXELS = 0
        private set
    var HEIGHT_PIXELS = 0
        private set
    var STATUS_BAR_HEIGHT = 0
        private set
    /**
     * 1 before initDimension, so conversions then return dp unchanged.
     */
    private var density = 1f

    fun initDimension(context: Context) {
        val resources = context.resources
        resources.displayMetrics.let {
            WIDTH_PIXELS = it.widthPixels
            HEIGHT_PIXELS = it.heightPixels
            density = it.density
        }
        // The platform's dimen is looked up by name; id 0 means not found, which gives a height of
        // 0.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        STATUS_BAR_HEIGHT = if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
     */
    fun dpToPx(dp: Float): Int = (dp * density).roundToInt()

    fun dpToFloatPx(dp: Float): Float = dp * density

    fun pxToDp(px: Int): Int = (px / density).roundToInt()

    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
