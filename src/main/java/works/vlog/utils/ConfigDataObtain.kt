package works.vlog.utils

import android.content.Context

object ConfigDataObtain {
    /**
     * Opens the stored configuration (GlobalPref) at start, so its file is read from disk before
     * the first screens ask for values.
     */
    fun loadData(context: Context) {
        GlobalPref.getIns(context)
    }
}
