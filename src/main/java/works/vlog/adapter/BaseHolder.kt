/*
 * A view holder base that binds one DATA item and exposes its item view's context.
 */
package works.vlog.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseHolder<DATA>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var currentPosition = 0

    abstract fun bindData(data: DATA)

    val context: Context get() = itemView.context

    /**
     * Stores position before delegating, so subclasses can read currentPosition while binding.
     */
    fun bindData(position: Int, data: DATA) {
        currentPosition = position
        bindData(data)

    }
}
