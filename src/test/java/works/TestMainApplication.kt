package works

import android.content.Context
import com.facebook.FacebookSdk
import com.facebook.soloader.SoLoader
import java.util.concurrent.Executor

/**
 * The phone's part under Robolectric (robolectric.properties application=): SoLoader test mode before
 * Fresco (Robolectric gives no nativeLibraryDir), no Facebook SDK background network work, and the
 * VM's name a phone has, by which Retrofit answers on the main thread as it does there.
 */
class TestMainApplication : MainApplication() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        System.setProperty("java.vm.name", "Dalvik")
        FacebookSdk.setExecutor(Executor { })
    }

    override fun onCreate() {
        SoLoader.setInTestMode()
        super.onCreate()
    }
}
