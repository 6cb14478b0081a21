package works.vlog.utils

import works.vlog.ANDROID_ID

object AppUtil {
    /** The device id that sign-in sends: the same ANDROID_ID() as the push-token upload. */
    fun getDeviceId(): String = ANDROID_ID()
}
