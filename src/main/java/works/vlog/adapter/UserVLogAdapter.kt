/*
 * Shows eight rows no matter what datas holds. Each row gets a time label built from its position
 * and the same image and description.
 */
package works.vlog.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import works.vlog.R
import works.vlog.dummy.DummyContent
import works.vlog.widget.VlogTextView

class UserVLogAdapter(var datas: List<DummyContent.DummyItem>) : RecyclerView.Adapter<UserVLogAdapter.UserVlogHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserVlogHolder {
    var view = LayoutInflater.from(parent.context).inflate(R.layout.user_vlog_item_layout, parent, false)
    return UserVlogHolder(view)
  }

  override fun onBindViewHolder(holder: UserVlogHolder, position: Int) {
    // Position 3 shows "3 day before".
    holder.mTime.text = position.toString() + " day before"
    holder.mVideoIcon.setImageURI("https://ss3.bdstatic.com/70cFv8Sh_Q1YnxGkpoWK1HF6hhy/it/u=1178439972,3652791397&fm=26&gp=0.jpg")
    holder.mVideoDes.text = "视频相当给力！"
  }

  override fun getItemCount(): Int {
    // The count is fixed and does not follow datas.size.
    return 8
  }

  /**
   * The image and description views come from VideoWithShareHolder; only the time label is added
   * here.
   */
  class UserVlogHolder(mView: View) : VideoWithShareHolder(mView) {
    val mTime: VlogTextView = mView.findViewById(R.id.vlogTime)
  }
}
