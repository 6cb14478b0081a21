/*
 * Shows a title row at position 0 followed by one row per list element, so any position above 0
 * maps to list index position - 1. Subclasses supply the holders for the two view types. The list
 * can be replaced wholesale or extended at its end, each with the matching change notification.
 */
package works.vlog.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * 带标题的adapter
 */
abstract class TitleAdapter<DATA>(val title: String, data: MutableList<DATA>?) : RecyclerView.Adapter<BaseHolder<*>>() {
  /**
   * Stays null until data is given; the title row is still counted then.
   */
  private var itemData: MutableList<DATA>? = data

  fun getItemData() = itemData

  /**
   * Copies into the held list instead of keeping the caller's list; a null argument leaves it
   * empty.
   */
  fun setItemData(data: List<DATA>?) {
    if (this.itemData == null) {
      this.itemData = mutableListOf()
    } else {
      itemData?.clear()
    }
    data?.let {
      itemData?.addAll(it)
    }
    notifyDataSetChanged()
  }

  fun appendData(data: List<DATA>) {
    if (itemData == null) {
      setItemData(mutableListOf())
    }
    itemData?.addAll(data)
    // itemCount already includes the title and the new items, so 3 old items plus 2 new give 6,
    // and the insertion covers positions 4 and 5.
    notifyItemRangeInserted(itemCount - data.size, data.size)
  }


  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
    return if (viewType == TITLE_TYPE) createTitleHolder(parent) else createItemHolder(parent)
  }

  abstract fun createTitleHolder(parent: ViewGroup): BaseHolder<String>
  abstract fun createItemHolder(parent: ViewGroup): BaseHolder<DATA>

  override fun onBindViewHolder(holder: BaseHolder<*>, position: Int) {
    if (position == 0) {
      (holder as BaseHolder<Any>).bindData(title)
    } else {
      (holder as BaseHolder<Any>).bindData(itemData!![position - 1] as Any)
    }
  }

  override fun getItemCount(): Int {
    // Plus one for the title row, present even with no data.
    return (itemData?.size ?: 0) + 1
  }

  override fun getItemViewType(position: Int): Int {
    return if (position == 0) {
      TITLE_TYPE
    } else {
      ITEM_TYPE
    }
  }


  companion object {
    const val TITLE_TYPE = 0
    const val ITEM_TYPE = 1
  }

}
