/*
 * A Fresco image view that loads a video cover chosen from a list of thumbnails.
 */
package works.vlog.widget

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView
import java.util.ArrayList
import works.vlog.db.pojo.video.StaticThumbnails
import works.vlog.utils.DimensionUtils
import works.vlog.utils.VideoCoverUtils

class VideoCoverDraweeView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : SimpleDraweeView(context, attrs, defStyle) {

    fun setCoverImage(list: ArrayList<StaticThumbnails>) {
        // The screen width in pixels is passed to VideoCoverUtils.getCoverUrl along with the list,
        // presumably to pick a matching thumbnail.
        setImageURI(VideoCoverUtils.getCoverUrl(list, DimensionUtils.WIDTH_PIXELS))
    }
}
