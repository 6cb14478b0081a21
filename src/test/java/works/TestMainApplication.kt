package works

import android.content.Context
import com.facebook.FacebookSdk
import com.facebook.soloader.SoLoader
import java.util.concurrent.Executor

/**
 * The phone's part under Robolectric (robolectric.properties application=): SoLoader test mode before
 * Fresco (Robolectric gives no nativeLibraryDir) and no Facebook SDK background network work.
 */
class TestMainApplication : MainApplication() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        FacebookSdk.setExecutor(Executor { })
    }

    override fun onCreate() {
        SoLoader.setInTestMode()
        super.onCreate()
    }
}
