/*
 * Base holder that looks up the thumbnail and description views. The item layouts of its
 * subclasses must contain videoThumbnail and videoDes.
 */
package works.vlog.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import works.vlog.R
import works.vlog.widget.VlogTextView

open class VideoHolder(mView : View): RecyclerView.ViewHolder(mView) {
    val mVideoIcon: SimpleDraweeView
    val mVideoDes: VlogTextView

    init {
        mVideoIcon = mView.findViewById(R.id.videoThumbnail)
        mVideoDes = mView.findViewById(R.id.videoDes)
    }
}
