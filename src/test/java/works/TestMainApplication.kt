package works

import android.content.Context
import android.provider.Settings
import com.facebook.FacebookSdk
import com.facebook.internal.FacebookInitProvider
import com.facebook.soloader.SoLoader
import org.robolectric.Robolectric
import java.util.concurrent.Executor

/**
 * The phone's part under Robolectric (robolectric.properties application=): SoLoader test mode before
 * Fresco (Robolectric gives no nativeLibraryDir), no Facebook SDK background network work, the
 * VM's name a phone has, by which Retrofit answers on the main thread as it does there, and the
 * Facebook SDK's init provider, which a phone runs at app start and Robolectric doesn't, and the
 * System "android_id", which a phone answers from Secure (moved there in Android 3) and Robolectric doesn't.
 */
class TestMainApplication : MainApplication() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        System.setProperty("java.vm.name", "Dalvik")
        FacebookSdk.setExecutor(Executor { })
    }

    override fun onCreate() {
        SoLoader.setInTestMode()
        Settings.System.putString(contentResolver, "android_id", "device-1")
        super.onCreate()
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }
}
