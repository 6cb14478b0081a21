package works.vlog.widget.tablayout.listener

interface OnTabSelectListener {
    /** A tap on any tab, the current one too; the tapped tab has just become current. */
    fun onTabSelect(position: Int)

    /** A tap on the current tab. */
    fun onTabReselect(position: Int)
}
