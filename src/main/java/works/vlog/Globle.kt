/*
 * Process-wide helpers built on the global application: resource lookups, toasts, the device id,
 * view bounds, generic type resolution, and hex digests. Any helper that touches application
 * throws if it is called before application is assigned. The file and byte-array digests both pass
 * through the stream digest, which closes its stream. A use extension releases a
 * MediaMetadataRetriever once its block ends.
 */
package works.vlog

import android.app.Application
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.view.View
import android.widget.Toast
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.security.MessageDigest
import java.util.Calendar
import java.util.Locale

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var application: Application

/**
 * The handler is created on first use and always posts to the main thread.
 */
val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

val resource: Resources
    get() = application.resources

fun getString(@StringRes id: Int): String = resource.getString(id)

fun getDimension(@DimenRes id: Int) = resource.getDimensionPixelSize(id)

fun getDrawable(@DrawableRes id: Int): Drawable = resource.getDrawable(id, null)

fun getDrawableUri(@DrawableRes id: Int): Uri = Uri.parse("res://${application.packageName}/$id")

fun ANDROID_ID(): String =  Settings.System.getString(application.contentResolver, "android_id")

fun getPackageName(): String = application.packageName

fun showShortToast(str: String) = Toast.makeText(application, str, Toast.LENGTH_SHORT).show()

fun showShortToast(@StringRes strId: Int) = showShortToast(getString(strId))

/**
 * A null view leaves the rectangle empty, with every coordinate zero.
 */
fun getViewRect(view: View?) = RectF(Rect().apply {
    view?.getGlobalVisibleRect(this)
})

val systemLanguage: String
    get() = Locale.getDefault().language

/**
 * Returns the first type argument of the generic superclass, and null when the class is null or
 * its superclass is not parameterized.
 */
fun getGenericType(clazz: Class<*>?): Type? {
    clazz?.genericSuperclass.let {
        if (it is ParameterizedType) {
            val type = it.actualTypeArguments[0]
            // Only a type variable named exactly T makes the search move up to the superclass.
            // Other names, such as E, are returned as they stand.
            return if (type.toString() == "T")
                getGenericType(clazz?.superclass) else
                type
        }
    }
    return null
}

//Calendar
fun Calendar.getUtc() = timeInMillis + timeZone.rawOffset

//File
fun File.md5() = digest("MD5")

fun File.getSHA1() = digest("SHA-1")

/**
 * The stream opened here is closed by the use block in digest.
 */
fun File.digest(algorithm: String) = digest(FileInputStream(this), algorithm)

//InputStream
fun digest(inputStream: InputStream, algorithm: String): String = inputStream.use {
    MessageDigest.getInstance(algorithm).run {
        val buffer = ByteArray(1024)
        // read returns -1 at the end of the stream, and each update is given only the bytes
        // actually read.
        var length: Int = it.read(buffer)
        while (length != -1) {
            update(buffer, 0, length)
            length = it.read(buffer)
        }
        // Every byte becomes two lowercase hex digits, so byte -1 gives "ff". An MD5 result is
        // therefore 32 characters and a SHA-1 result is 40.
        digest().fold("") { str, it -> str + "%02x".format(it) }
    }
}

//ByteArray
fun ByteArray.digest(algorithm: String) = digest(ByteArrayInputStream(this), algorithm)

fun ByteArray.md5() = digest("MD5")

fun ByteArray.getSHA1() = digest("SHA-1")

//MediaMetadataRetriever
@Throws(IOException::class)
inline fun <T: MediaMetadataRetriever?, R> T.use(block: (T) -> R): R {
    // The failure is recorded so that the finally block knows whether the block threw.
    var exception: Throwable? = null
    try {
        return block(this)
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        // a failure while releasing must not hide the block's own exception
        if (exception == null) {
            // A null receiver skips the release call altogether.
            this?.release()
        } else {
            try {
                this?.release()
            } catch (closeException: Throwable) {
            }
        }
    }
}
