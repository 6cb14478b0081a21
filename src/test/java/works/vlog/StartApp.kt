/*
 * Walks the app from its launcher intent, building each activity the previous one starts and
 * saving a screenshot and its visible texts. Each step builds the activity, lets the main looper
 * run and waits for the Explore list when there is one. It then saves the screen and waits up to
 * three seconds for the next start. The loop ends when nothing is started or after five screens.
 */
package works.vlog

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import works.vlog.activities.SplashActivity
import java.io.File
import java.time.Duration

/**
 * The start (README: mvn -B test -Dtest=StartApp): the stub server, MainApplication, the launcher
 * activity and each activity it opens, every screen saved as a PNG and its visible texts under
 * target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    /**
     * Made relative to the working directory when the test object is created, so it exists before
     * the first save.
     */
    private val out = File("screens").apply { mkdirs() }

    @Test
    fun start() {
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(application, SplashActivity::class.java)
        var step = 1
        // At most five screens: step starts at 1 and advances once per saved screen.
        while (intent != null && step <= 5) {
            // The class named in the intent is loaded and built with that intent, so its extras
            // reach the activity.
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // Two seconds of main-looper time run timers posted during setup, such as a splash's
            // delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
            val list = activity.findViewById<RecyclerView>(R.id.explorer_list)
            // Only screens with an explorer_list wait, until its adapter has at least one item.
            if (list != null) waitFor("the Explore playlists") { (list.adapter?.itemCount ?: 0) > 0 }
            // The first screen saves as 01-SplashActivity, and later ones follow in the order
            // reached.
            save(activity, "%02d-%s".format(step++, activity.javaClass.simpleName))
            // Waits up to three seconds of real time, idling the main looper every 10 ms, for the
            // activity to start another.
            val end = System.currentTimeMillis() + 3000
            while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // Taking the intent removes it; if none was started it is null and the loop ends.
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun save(activity: Activity, name: String) {
        val root = activity.window.decorView
        // The bitmap is sized to the laid-out root, and a zero width or height makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The text file holds one visible text per line, in view-tree order.
        File(out, "$name.txt").writeText(texts(root).joinToString("\n"))
        println("screen $name: ${File(out, "$name.png").absolutePath}")
    }

    /**
     * Walks depth first. A view that is not shown drops its whole subtree, a TextView gives its
     * text unless blank, and other views give nothing.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
