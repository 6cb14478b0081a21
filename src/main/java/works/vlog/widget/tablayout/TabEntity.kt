/*
 * Holds the fixed title and the selected and unselected icon ids of one CommonTabLayout tab.
 */
package works.vlog.widget.tablayout

import works.vlog.widget.tablayout.listener.CustomTabEntity

class TabEntity(private val title: String, private val selectedIcon: Int, private val unselectedIcon: Int) : CustomTabEntity {
    override fun getTabTitle() = title

    override fun getTabSelectedIcon() = selectedIcon

    override fun getTabUnselectedIcon() = unselectedIcon
}
