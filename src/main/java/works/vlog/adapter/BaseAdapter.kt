/*
 * A RecyclerView adapter base that keeps a lazily created item list and leaves binding to each
 * BaseHolder.
 */
package works.vlog.adapter

import android.support.v7.widget.RecyclerView

abstract class BaseAdapter<DATA>(private var data: MutableList<DATA>?) : RecyclerView.Adapter<BaseHolder<DATA>>() {

    /**
     * The held list is cleared and refilled with value's items rather than replaced, so a null
     * value just empties it.
     */
    fun setData(value: MutableList<DATA>?) {
        if (data == null)
            data = mutableListOf()
        data?.run {
            clear()
            value?.run {
                data!!.addAll(this)
            }
        }
    }

    fun getData(): MutableList<DATA>? {
        if (data == null) {
            data = mutableListOf()
        }
        return data
    }

    override fun getItemCount(): Int {
        // getData always returns a list, so the count is its size, 0 when empty.
        return (getData() ?: return 0).size
    }

    override fun onBindViewHolder(holder: BaseHolder<DATA>, position: Int) {
        // The one-argument bindData is called, so the holder's currentPosition is not set here.
        holder.bindData(getData()!![position])
    }
}
