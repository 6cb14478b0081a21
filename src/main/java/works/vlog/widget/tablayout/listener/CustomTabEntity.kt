package works.vlog.widget.tablayout.listener

/**
 * One tab of CommonTabLayout: its title and the icons for the selected and unselected state.
 */
interface CustomTabEntity {
    fun getTabTitle(): String

    fun getTabSelectedIcon(): Int

    fun getTabUnselectedIcon(): Int
}
