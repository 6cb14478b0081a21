package works.vlog.widget

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.util.AttributeSet

/**
 * AppBarLayout behavior named in the player layout's app:layout_behavior, so the player can move
 * the app bar directly with setTopAndBottomOffset.
 */
class CustomBehavior(context: Context, attrs: AttributeSet) : AppBarLayout.Behavior(context, attrs)
