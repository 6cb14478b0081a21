/*
 * A vertically scrolling RecyclerView whose real adapter is always a HeaderFooterAdapter wrapper.
 * Callers hand their item adapter to setItemAdapter. getAdapter returns the wrapper, and
 * getItemAdapter returns the inner adapter.
 */
package works.vlog.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import works.vlog.adapter.HeaderFooterAdapter

class VerticalRecyclerView @JvmOverloads constructor(
        context: Context
        , attrs: AttributeSet? = null
        , defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * One wrapper lives for the whole life of the view, so headers and footers added to it survive
     * adapter swaps.
     */
    private val mAdapter: HeaderFooterAdapter<RecyclerView.ViewHolder> by lazy {
        HeaderFooterAdapter<RecyclerView.ViewHolder>()
    }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = mAdapter
    }

    fun <T : RecyclerView.Adapter<*>?> setItemAdapter(adapter: T?) {
        // Unchecked cast: any adapter type is accepted, and it is treated as an adapter of plain
        // ViewHolders.
        mAdapter.setAdapter(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?)
        super.setAdapter(mAdapter)
    }

    fun getItemAdapter(): RecyclerView.Adapter<*>? {
        return mAdapter.getAdapter()
    }

    override fun getAdapter(): HeaderFooterAdapter<RecyclerView.ViewHolder> {
        return mAdapter
    }
}
