package works.vlog.widget.tablayout.listener

interface OnTabSelectListener {
    /** A tap on a tab other than the current one, which has just become current. */
    fun onTabSelect(position: Int)

    /** A tap on the current tab. */
    fun onTabReselect(position: Int)
}
