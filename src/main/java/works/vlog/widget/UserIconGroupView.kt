/*
 * A horizontal row of overlapping circular avatars with an optional count badge. Each call to
 * setImageUrl clears the row and rebuilds it. It shows at most five slots, and only avatars come
 * from the URL list. getImageView builds each avatar as a Fresco view with a circular rounding
 * hierarchy and a placeholder.
 */
package works.vlog.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import java.util.ArrayList
import works.vlog.R
import works.vlog.Resource
import works.vlog.utils.DimensionUtils

class UserIconGroupView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    /**
     * totalCount decides how many slots appear. For example, totalCount 8 gives maxCount 5: four
     * avatars and a badge "+4". totalCount 3 gives three avatars. url must hold at least
     * min(totalCount, 4) entries, or indexing throws. With exactly 5, the fifth slot shows "+1"
     * instead of a fifth avatar.
     */
    fun setImageUrl(url: ArrayList<String>, totalCount: Int) {
        if (childCount > 0) removeAllViews()
        var maxCount = if (totalCount > 5) 5 else totalCount
        for (i in 0 until maxCount) {
            // Every avatar after the first gets a -10dp left margin, so each one overlaps the
            // previous one.
            if (i < 4) addView(getImageView(if (i == 0) 0f else -10f).apply { setImageURI(url[i]) })
            // the fifth slot shows how many users are not displayed
            else addView(TextView(context).apply {
                val width = DimensionUtils.dip2px(context, 40f)
                layoutParams = LayoutParams(width, width).apply {
                    leftMargin = DimensionUtils.dip2px(context, -10f)
                }
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                text = "+${totalCount - 4}"
                textSize = 11f
                setTextColor(Resource.getColor(R.color.white))
                setBackgroundResource(R.drawable.user_count_bg)
            })
        }
    }

    /**
     * margin is in dp and is converted to pixels. Each avatar is 40dp square, cropped to a circle,
     * with a centre-cropped placeholder shown until the image loads.
     */
    private fun getImageView(margin: Float): SimpleDraweeView {
        return SimpleDraweeView(context).apply {
            val width = DimensionUtils.dip2px(context, 40f)
            layoutParams = LinearLayout.LayoutParams(width, width).apply {
                leftMargin = DimensionUtils.dip2px(context, margin)
            }
            val builder = GenericDraweeHierarchyBuilder.newInstance(Resource)
            val roundingParams = RoundingParams()
            roundingParams.setRoundAsCircle(true)
            builder.setRoundingParams(roundingParams)
            builder.setPlaceholderImage(Resource.getDrawable(R.drawable.empty_user_icon))
            builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            hierarchy = builder.build()
        }
    }
}
