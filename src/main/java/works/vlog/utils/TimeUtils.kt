package works.vlog.utils

import android.content.Context
import android.text.format.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    private const val MINUTE = 60 * 1000L
    const val HOURS = 60 * MINUTE
    const val DAY = 24 * HOURS
    const val WEEK = 7 * DAY

    /**
     * Parses the server's times, which are UTC like "2018-08-20T10:20:30Z".
     */
    @Throws(ParseException::class)
    fun getDate(time: String): Date =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).run {
            timeZone = TimeZone.getTimeZone("UTC")
            parse(time)!!
        }

    /**
     * How long ago a server time was: "just now", "5 min ago", "2 hours ago", "3 days ago", and
     * from a week on the date in the user's format.
     */
    fun formatVideoUploadTime(context: Context, time: String): String {
        val date = getDate(time)
        val past = System.currentTimeMillis() - date.time
        return when {
            past < MINUTE -> "just now"
            past < HOURS -> "${past / MINUTE} min ago"
            past < DAY -> ago(past / HOURS, "hour")
            past < WEEK -> ago(past / DAY, "day")
            else -> DateFormat.getDateFormat(context).format(date)
        }
    }

    private fun ago(count: Long, unit: String) = "$count $unit${if (count == 1L) "" else "s"} ago"

    /**
     * Today's date for the Explorer header, e.g. "Monday, August 20".
     */
    fun getDateTime(): String = SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(Date())
}
