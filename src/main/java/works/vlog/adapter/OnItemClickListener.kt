/*
 * Callback receiving the clicked view, its PlayListItem and that item's position.
 */
package works.vlog.adapter

import android.view.View

import works.vlog.db.pojo.video.PlayListItem

interface OnItemClickListener {
    fun onItemClick(view: View, data: PlayListItem, position: Int)
}
