package works.vlog.utils

import android.provider.Settings
import works.vlog.application
import java.util.UUID

object AppUtil {
    private const val DEVICE_ID = "device_id"

    /**
     * The system's ANDROID_ID, or where it gives none a random UUID kept in GlobalPref, so the id
     * stays the same across launches.
     */
    fun getDeviceId(): String {
        val androidId: String? = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        val pref = GlobalPref.getIns(application)
        return pref.getStringValue(DEVICE_ID, "").ifEmpty {
            UUID.randomUUID().toString().also { pref.putStringValue(DEVICE_ID, it) }
        }
    }
}
