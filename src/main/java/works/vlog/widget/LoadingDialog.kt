package works.vlog.widget

import android.content.Context
import android.support.v7.app.AlertDialog
import android.widget.ProgressBar
import works.vlog.R

/**
 * An alert dialog whose only content is a progress spinner on a transparent window background.
 */
class LoadingDialog(context: Context) : AlertDialog(context) {

    init {
        setView(ProgressBar(context))
        window.setBackgroundDrawableResource(R.color.transparent)
    }
}
