/*
 * A RecyclerView adapter base that keeps a lazily created item list and leaves binding to each
 * BaseHolder.
 */
package works.vlog.adapter

import android.support.v7.widget.RecyclerView

abstract class BaseAdapter<DATA>(private var mData: MutableList<DATA>?) : RecyclerView.Adapter<BaseHolder<DATA>>() {

    /**
     * The held list is cleared and refilled with value's items rather than replaced, so a null
     * value just empties it.
     */
    fun setData(value: MutableList<DATA>?) {
        if (mData == null)
            mData = mutableListOf()
        mData?.run {
            clear()
            value?.run {
                mData!!.addAll(this)
            }
        }
    }

    val data: MutableList<DATA>?
        get() {
            if (mData == null) {
                mData = mutableListOf()
            }
            return mData
        }

    override fun getItemCount(): Int {
        // getData always returns a list, so the count is its size, 0 when empty.
        return (data ?: return 0).size
    }

    override fun onBindViewHolder(holder: BaseHolder<DATA>, position: Int) {
        // The one-argument bindData is called, so the holder's currentPosition is not set here.
        holder.bindData(data!![position])
    }
}
