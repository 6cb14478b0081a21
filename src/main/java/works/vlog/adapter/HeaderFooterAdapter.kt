/*
 * Wraps another RecyclerView adapter and shows header views before its items and footer views
 * after them. Positions fall into three ranges (headers, inner items, footers), and
 * getItemViewType, onCreateViewHolder and onBindViewHolder each pick a range, subtracting the
 * header count before handing a position to the inner adapter. Each header and footer view gets
 * its own view type, which onCreateViewHolder maps back to the stored view and wraps in a bare
 * holder. An observer on the inner adapter reports its changes here, shifted past the headers.
 */
package works.vlog.adapter

import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

class HeaderFooterAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    companion object {
        // Header and footer view types are offsets from these bases
        private const val BASE_ITEM_TYPE_HEADER = 100000
        private const val BASE_ITEM_TYPE_FOOTER = 200000
    }

    /**
     * Null until setAdapter is called; while it is null, realItemCount is 0, so only headers and
     * footers are counted.
     */
    private var mInnerAdapter: RecyclerView.Adapter<VH>? = null
    private val mHeaderViews = SparseArrayCompat<View>()
    private val mFootViews = SparseArrayCompat<View>()

    private val headersCount: Int get() = mHeaderViews.size()
    private val footersCount: Int get() = mFootViews.size()
    private val realItemCount: Int get() = mInnerAdapter?.itemCount ?: 0

    override fun getItemCount(): Int = headersCount + footersCount + realItemCount


    // Passes the inner adapter's own changes on, its positions counted after the headers.
    private val mInnerObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = notifyDataSetChanged()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyItemRangeChanged(positionStart + headersCount, itemCount)
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyItemRangeInserted(positionStart + headersCount, itemCount)
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyItemRangeRemoved(positionStart + headersCount, itemCount)
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyItemMoved(fromPosition + headersCount, toPosition + headersCount)
    }

    fun setAdapter(adapter: RecyclerView.Adapter<VH>?) {
        // The old adapter is unregistered before the swap so that its later changes are no longer
        // forwarded here.
        mInnerAdapter?.unregisterAdapterDataObserver(mInnerObserver)
        mInnerAdapter = adapter
        adapter?.registerAdapterDataObserver(mInnerObserver)
        notifyDataSetChanged()
    }

    fun getAdapter():RecyclerView.Adapter<VH>?{
        return mInnerAdapter
    }

    private fun isHeaderViewPos(position: Int): Boolean {
        return position < headersCount
    }

    private fun isFooterViewPos(position: Int): Boolean {
        // Example with 2 headers and 5 items: positions 0–1 are headers, 2–6 are inner items and 7
        // onward are footers.
        return position >= headersCount + realItemCount
    }

    fun addHeaderView(view: View) {
        // The key is the current size plus the base, so the first header gets 100000 and the
        // second 100001; since keys only grow, keyAt(position) returns them in the order they were
        // added.
        mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view)
    }

    fun addFootView(view: View) {
        mFootViews.put(mFootViews.size() + BASE_ITEM_TYPE_FOOTER, view)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Header and footer types are checked first, so an inner adapter view type equal to one of
        // these keys would get the header or footer view.
        if (null != mHeaderViews.get(viewType)) {
            return object : RecyclerView.ViewHolder(mHeaderViews.get(viewType)!!) {} as VH
        } else if (null != mFootViews.get(viewType)) {
            return object : RecyclerView.ViewHolder(mFootViews.get(viewType)!!) {} as VH
        }
        return mInnerAdapter!!.onCreateViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        if (isHeaderViewPos(position)) {
            return mHeaderViews.keyAt(position)
        } else if (isFooterViewPos(position)) {
            // With the example above, position 7 gives footer index 0 and type 200000.
            return mFootViews.keyAt(position - headersCount - realItemCount)
        }
        return mInnerAdapter!!.getItemViewType(position - headersCount)
    }

    /**
     * Header and footer views are used as given and need no binding; only middle positions reach
     * the inner adapter, e.g. position 2 becomes inner position 0.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        if (isHeaderViewPos(position)) {
            return
        } else if (isFooterViewPos(position)) {
            return
        }
        mInnerAdapter?.onBindViewHolder(holder, position - headersCount)
    }
}
