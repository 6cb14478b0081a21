/*
 * Reads the screen width in pixels from the context's display metrics on every call.
 */
package works.vlog.utils

import android.content.Context

class SystemUtil {
    companion object {
        fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
    }
}
