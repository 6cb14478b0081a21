package works.vlog.widget.tablayout

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import works.vlog.widget.tablayout.listener.CustomTabEntity
import works.vlog.widget.tablayout.listener.OnTabSelectListener

/**
 * Bottom tab bar: equal-width tabs, each an icon over a title, with a small red dot at the icon's
 * top-right corner for unread messages (hidden until shown through getMsgView).
 */
class CommonTabLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val tabsContainer = LinearLayout(context)
    private val tabEntities = ArrayList<CustomTabEntity>()
    private var listener: OnTabSelectListener? = null
    private val density = resources.displayMetrics.density

    /**
     * Selects a tab by position without telling the listener.
     */
    var currentTab = 0
        set(value) {
            field = value
            updateTabSelection()
        }

    init {
        clipChildren = false
        tabsContainer.clipChildren = false
        addView(tabsContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Builds one tab per entity; a tab whose title is empty shows its icon alone.
     */
    fun setTabData(tabEntitys: ArrayList<CustomTabEntity>) {
        tabEntities.clear()
        tabEntities.addAll(tabEntitys)
        tabsContainer.removeAllViews()
        val dotSize = (6 * density).toInt()
        for (i in tabEntities.indices) {
            val entity = tabEntities[i]
            val iconPart = FrameLayout(context)
            iconPart.clipChildren = false
            iconPart.addView(ImageView(context))
            val dot = View(context)
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.RED)
            }
            dot.visibility = View.GONE
            iconPart.addView(dot, LayoutParams(dotSize, dotSize, Gravity.TOP or Gravity.END))

            val title = TextView(context)
            title.text = entity.getTabTitle()
            title.visibility = if (entity.getTabTitle().isEmpty()) View.GONE else View.VISIBLE

            val tab = LinearLayout(context)
            tab.orientation = LinearLayout.VERTICAL
            tab.gravity = Gravity.CENTER
            tab.clipChildren = false
            tab.addView(iconPart)
            tab.addView(title)
            // Every tap reports onTabSelect (HomeActivity scrolls to the top when it is the current
            // tab); a tap on the current tab also reports onTabReselect.
            tab.setOnClickListener {
                val reselect = currentTab == i
                currentTab = i
                listener?.onTabSelect(i)
                if (reselect) listener?.onTabReselect(i)
            }
            tabsContainer.addView(tab, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        updateTabSelection()
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.listener = listener
    }

    /**
     * Moves the message dot of a tab right by leftPadding dp and up by bottomPadding dp from the
     * icon's top-right corner.
     */
    fun setMsgMargin(position: Int, leftPadding: Float, bottomPadding: Float) {
        val dot = getMsgView(position)
        dot.translationX = leftPadding * density
        dot.translationY = -bottomPadding * density
    }

    /**
     * The message dot of a tab; make it visible to show the tab has something unread.
     */
    fun getMsgView(position: Int): View = iconPart(position).getChildAt(1)

    private fun iconPart(position: Int) = (tabsContainer.getChildAt(position) as LinearLayout).getChildAt(0) as FrameLayout

    private fun updateTabSelection() {
        for (i in 0 until tabsContainer.childCount) {
            val selected = i == currentTab
            val entity = tabEntities[i]
            val tab = tabsContainer.getChildAt(i) as LinearLayout
            tab.isSelected = selected
            (iconPart(i).getChildAt(0) as ImageView).setImageResource(if (selected) entity.getTabSelectedIcon() else entity.getTabUnselectedIcon())
            (tab.getChildAt(1) as TextView).setTextColor(if (selected) Color.BLACK else Color.GRAY)
        }
    }
}
