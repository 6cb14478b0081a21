/*
 * Sends error, debug and warning messages to android.util.Log; the one-argument forms use the tag
 * "vlog".
 */
package works.vlog.utils

import android.util.Log

/**
 * Logs through android.util.Log only while DEG is set.
 */
object CommonLog {
    /**
     * False by default, so nothing is logged until it is set.
     */
    var DEG = false
    private const val TAG = "vlog"

    fun e(msg: String?) = e(TAG, msg)

    fun e(tag: String, msg: String?) {
        // msg.toString() logs a null message as "null".
        if (DEG) Log.e(tag, msg.toString())
    }

    fun d(msg: String?) = d(TAG, msg)

    fun d(tag: String, msg: String?) {
        if (DEG) Log.d(tag, msg.toString())
    }

    fun w(msg: String?) = w(TAG, msg)

    fun w(tag: String, msg: String?) {
        if (DEG) Log.w(tag, msg.toString())
    }
}
