/*
 * An image view that shares on click: it passes the URL from its data to the ShareManager
 * instance, or a base share string resource when no data is set. Data is read at click time, so it
 * can be assigned after construction.
 */
package works.vlog.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import works.vlog.R
import works.vlog.getString
import works.vlog.module.share.IShareData
import works.vlog.module.share.ShareManager

class ShareImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : ImageView(context, attrs, defStyle) {

    var data: IShareData? = null

    init {
        setOnClickListener {
            // The elvis fallback also applies when the data's URL is null, not only when data is
            // null.
            ShareManager.getShare().doShare(context, data?.getShareUrl() ?: getString(R.string.share_base))
        }
    }
}
