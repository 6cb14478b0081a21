/*
 * Binds one upload row (title, status line, success tip and thumbnail) and makes it the progress
 * callback of the manager's upload task for that video. The callback rewrites the status text as
 * compression and upload progress arrive, shows the success tip on completion, and shows fixed
 * text on failure or cancel. Because holders are reused, bindData detaches the callback from the
 * previously bound task before attaching it to the new one. Thumbnail results are shown only if
 * they belong to the currently bound task.
 */
package works.vlog.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.firebase.storage.UploadTask

import works.vlog.R
import works.vlog.getString
import works.vlog.resource
import works.vlog.db.pojo.UploadVideoInfo
import works.vlog.module.upload.OnThumbnailExtractListener
import works.vlog.module.upload.UploadProcessCallback
import works.vlog.module.upload.VideoMeta
import works.vlog.module.upload.VideoUploadManager
import works.vlog.module.upload.VideoUploadTask
import works.vlog.utils.CommonLog
import works.vlog.widget.RoundImageView
import works.vlog.widget.ShareImageView
import works.vlog.widget.VideoCommentView
import works.vlog.widget.VideoLikeView
import works.vlog.widget.VlogTextView

class UploadStoryItem(parent: ViewGroup) : BaseHolder<UploadVideoInfo>(LayoutInflater.from(parent.context).inflate(R.layout.video_list_item_upload_layout, parent, false)) {
  /**
   * Created once in init and passed to each bound task that must extract a thumbnail.
   */
  private val thumbnailExtractListener: OnThumbnailExtractListener

  /**
   * One instance per holder; bindData compares its identity to tell whether the previous task
   * still reports to this row.
   */
  private val uploadCallback: UploadProcessCallback

  // The task of the upload this row shows, if any
  private var boundTask: VideoUploadTask? = null

  init {
    thumbnailExtractListener = object : OnThumbnailExtractListener {
      override fun onThumbnailExtract(bitmap: Bitmap?) {
        // Only the bound task's thumbnail is shown; an earlier upload's may finish after a rebind
        bitmap?.takeIf { it === boundTask?.videoInfo?.thumbnail }?.let {
          itemView.findViewById<RoundImageView>(R.id.videoThumbnail).setImageBitmap(it)
        }
      }
    }
    uploadCallback = object : UploadProcessCallback {
      override fun onCompressStart() {
        var loadingInfo = itemView.findViewById<VlogTextView>(R.id.loadingInfo)
        loadingInfo.text = resource.getString(R.string.Compress_percent_format, 0)
      }

      override fun onUploadStart() {
        var loadingInfo = itemView.findViewById<VlogTextView>(R.id.loadingInfo)
        loadingInfo.text = resource.getString(R.string.Uploading_percent_format, 0)
      }

      override fun onCompressError(throwable: Throwable?) {
        CommonLog.d("compress error " + throwable?.message)
      }

      override fun onCompressEnd(meta: VideoMeta) {

      }

      override fun onCompressProgress(progress: Float) {
        var loadingInfo = itemView.findViewById<VlogTextView>(R.id.loadingInfo)
        // Treated as a fraction: 0.456 becomes 45, since toInt truncates.
        loadingInfo.text = resource.getString(R.string.Compress_percent_format, (progress * 100).toInt())
      }

      override fun onProgress(progress: UploadTask.TaskSnapshot) {
        // Computed in double so the ratio isn't cut to zero by integer division; 512 of 2048 bytes
        // gives 25.0, shown as 25.
        val percent = progress.bytesTransferred * 100.0 / progress.totalByteCount
        var wholePercent = percent.toInt()
        var loadingInfo = itemView.findViewById<VlogTextView>(R.id.loadingInfo)
        loadingInfo.text = resource.getString(R.string.Uploading_percent_format, wholePercent)
      }

      override fun onSuccess(progress: UploadTask.TaskSnapshot?) {
        // Only ever made visible here; bindData hides it again on each rebind.
        val layout = itemView.findViewById<LinearLayout>(R.id.successTipView)
        layout.visibility = View.VISIBLE

      }

      override fun onFailure(err: Exception) {
        var loadingInfo = itemView.findViewById<VlogTextView>(R.id.loadingInfo)
        // A failed upload replaces the status text with fixed text; no retry happens in this row.
        loadingInfo.text = "上传失败"
      }

      override fun onCanceled() {
        var loadingInfo = itemView.findViewById<VlogTextView>(R.id.loadingInfo)
        loadingInfo.text = "取消上传"
      }
    }
    itemView.findViewById<ShareImageView>(R.id.videoShare).setOnClickListener {
    }

    itemView.findViewById<VideoCommentView>(R.id.commentView).setOnClickListener {
    }
    itemView.findViewById<VideoLikeView>(R.id.likeView).setOnClickListener {
    }
  }

  override fun bindData(data: UploadVideoInfo) {
    var des = itemView.findViewById<VlogTextView>(R.id.videoDes)
    des.text = data.Title

    // The status text and the success tip are reset first, since the reused view may still show an
    // earlier upload's state.
    var loadingInfo = itemView.findViewById<VlogTextView>(R.id.loadingInfo)
    loadingInfo.text = getString(R.string.handle_video)

    var successTip = itemView.findViewById<LinearLayout>(R.id.successTipView)
    successTip.visibility = View.GONE

    // Attaching uploadCallback makes this row receive the task's progress; with no task the row
    // stays at the handling text. The task bound before, if still reporting here, lets go of it.
    val task = VideoUploadManager.getUploadTask(data)
    if (boundTask?.callback === uploadCallback) boundTask?.callback = null
    boundTask = task
    task?.callback = uploadCallback
    // A stored thumbnail is shown at once; otherwise the task extracts one asynchronously. With
    // neither a stored thumbnail nor a task, the view keeps whatever image it had.
    data.thumbnail?.let {
      var thumbnail = itemView.findViewById<RoundImageView>(R.id.videoThumbnail)
      thumbnail.setImageBitmap(it)
    } ?: task?.extractThumbnail(thumbnailExtractListener)


  }


}
