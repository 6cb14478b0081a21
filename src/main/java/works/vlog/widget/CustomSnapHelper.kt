package works.vlog.widget

import android.support.v7.widget.LinearSnapHelper

/**
 * Snaps the item nearest the list's center into place when a fling ends.
 */
class CustomSnapHelper : LinearSnapHelper()
