package works.vlog.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

class Router {
    /**
     * Opens uri in the app that handles it, e.g. a web page in the browser.
     */
    fun toUri(context: Context, uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
