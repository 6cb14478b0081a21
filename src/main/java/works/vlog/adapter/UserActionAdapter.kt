/*
 * Lists the authors of one play list item as cards with avatar, name, bio and a follow control.
 * Each element of datas.items is cast to Author on bind. Taps on the avatar or the follow control
 * go to the listener with the whole play list item and the row position. setOnItemClickListener
 * must run before any tap, since mListener is lateinit.
 */
package works.vlog.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.facebook.drawee.view.SimpleDraweeView

import works.vlog.R
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.PlayListItem
import works.vlog.utils.SystemUtil
import works.vlog.widget.FollowView2
import works.vlog.widget.VlogTextView

class UserActionAdapter(var datas: PlayListItem) : RecyclerView.Adapter<UserActionAdapter.UserActionHolder>() {
  lateinit var mListener: OnItemClickListener

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserActionHolder {
    var view = LayoutInflater.from(parent.context).inflate(R.layout.user_action_item_layout, parent, false)
    // Each card takes 93% of the screen width; 1080 px gives 1004.4, truncated to 1004.
    var width = (SystemUtil.getScreenWidth(parent.context) * 0.93F).toInt()
    view.layoutParams = ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    return UserActionHolder(view)
  }

  override fun getItemCount(): Int {
    return datas.items.size
  }

  override fun onBindViewHolder(holder: UserActionHolder, position: Int) {
    // Throws ClassCastException if an element is anything other than Author.
    var author = datas.items[position] as Author
    holder.mIcon.setImageURI(author.getAvatarString())
    holder.mName.text = author.UserName
    holder.mDes.text = author.Bio

    // The follow control gets the whole author so it can show and change that author's follow
    // state.
    holder.mAction.initData(author)
    // Listeners are replaced on every bind, so the captured position is that of the row's current
    // binding.
    holder.mIcon.setOnClickListener {
      mListener.onItemClick(holder.mIcon, datas, position)
    }
    holder.mAction.setOnClickListener {
      mListener.onItemClick(holder.mAction, datas, position)
    }
  }


  fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
    this.mListener = onItemClickListener
  }

  class UserActionHolder(mView: View) : RecyclerView.ViewHolder(mView) {
    val mIcon: SimpleDraweeView = mView.findViewById(R.id.userIcon2)
    val mName: VlogTextView = mView.findViewById(R.id.userName)
    val mDes: VlogTextView = mView.findViewById(R.id.userDes)
    val mAction: FollowView2 = mView.findViewById(R.id.userAction2)


  }
}
