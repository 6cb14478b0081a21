/*
 * Robolectric tests of the video upload flow that drive screens through their views and check
 * dialogs, toasts, DbManager's task records and the files under the firebase.storage.dir folder.
 * The landscape test runs from Home's upload button through the permission, gallery and check
 * screen to a finished upload, then refreshes to read what the server registered. The other two
 * open the check screen straight on a file to test its size and length dialogs, confirm rules and
 * discard prompt. Each clip is a temp file whose metadata and frames are registered with
 * ShadowMediaMetadataRetriever under its path.
 */
package works.vlog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever.*
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_video_operate.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import works.vlog.activities.HomeActivity
import works.vlog.activities.PickUploadVideoActivity
import works.vlog.adapter.ProfileListAdapter
import works.vlog.db.DbManager
import works.vlog.db.UserManager
import works.vlog.db.pojo.UploadVideoInfo
import works.vlog.db.pojo.upload.UploadTaskInfo
import works.vlog.db.pojo.video.Video
import works.vlog.event.UploadVideoEvent
import works.vlog.module.upload.VideoUploadManager
import works.vlog.widget.VerticalRecyclerView
import java.io.File
import java.time.Duration

class UploadTest : AppTest() {

    /**
     * The upload button must request both, in this order; assertArrayEquals checks the order, and
     * the pair is later granted to the shadow application.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A video file made for the run; what the phone's media framework reads from it is host set-up. */
    private fun video(width: Int, height: Int, millis: Long): String {
        val file = File.createTempFile("clip", ".mp4")
        // 600,000 bytes is more than two 256 KB chunks, so a chunked copy takes three reads:
        // 262,144, 262,144 and 75,712 bytes.
        file.writeBytes(ByteArray(600_000) { (it * 31).toByte() })
        val path = file.path
        // Values are strings keyed by path: 120_000 ms becomes "120000", which the check screen
        // shows as "02:00".
        mapOf(METADATA_KEY_MIMETYPE to "video/mp4", METADATA_KEY_DURATION to "$millis", METADATA_KEY_VIDEO_WIDTH to "$width",
                METADATA_KEY_VIDEO_HEIGHT to "$height").forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(path, key, value) }
        val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The frame is stored at 0 and at -1, the time the no-argument getFrameAtTime() asks for,
        // so both ways of taking a thumbnail find it.
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame)
        ShadowMediaMetadataRetriever.addFrame(path, -1, frame)
        return path
    }

    private fun pickScreen(path: String) = Robolectric.buildActivity(PickUploadVideoActivity::class.java,
            Intent(application, PickUploadVideoActivity::class.java).putExtra(PickUploadVideoActivity.KEY_VIDEO_PATH, path)).setup().get()

    private fun row(list: RecyclerView, position: Int): View {
        // Laying out at a fixed 1080 by 4000 px makes the list bind holders for the rows that fit;
        // without it the lookup gives null and !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun dialog(): AlertDialog {
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.text() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        // Idling runs what the click posted, such as an activity start or finish, before the next
        // assert.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aLandscapeVideoGoesFromTheUploadButtonToTheUsersStories() {
        signIn("chen")
        // Landscape and two minutes long, so the check screen shows neither of the dialogs the
        // other tests meet.
        val path = video(1280, 720, 120_000)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        (home.tabLayout.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        waitFor("chen's stories") { home.findViewById<VerticalRecyclerView>(R.id.listView)?.getItemAdapter()?.itemCount == 3 }
        val list = home.findViewById<VerticalRecyclerView>(R.id.listView)
        val stories = list.getItemAdapter() as ProfileListAdapter

        // The upload button asks for storage, then opens the gallery; the picked file goes to the check screen.
        row(list, 1).findViewById<View>(R.id.uploadBtn).performClick()
        val asked = shadowOf(home).lastRequestedPermission
        assertArrayEquals(storage, asked.requestedPermissions)
        shadowOf(application).grantPermissions(*storage)
        // 0 is PackageManager.PERMISSION_GRANTED; granting in the shadow first makes later
        // permission checks agree with this answer.
        home.onRequestPermissionsResult(asked.requestCode, storage, intArrayOf(0, 0))
        val gallery = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, gallery.action)
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(path))))
        val pick = Robolectric.buildActivity(PickUploadVideoActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitFor("the accepted video's duration") { pick.durationView.text == "02:00" }
        pick.findViewById<EditText>(R.id.bioEdit).setText("Two minutes of rain")
        pick.confirmBtn.performClick()
        assertTrue(pick.isFinishing)

        // The row at the top of the stories shows compressing and uploading, then success.
        val upload = row(list, 2)
        val loading = upload.findViewById<TextView>(R.id.loadingInfo)
        // The set starts with the current text whole; the watcher adds only the first word of each
        // later text, so "Compressing 40%" adds "Compressing", and a repeat of "Processing video…"
        // would add "Processing" and fail the check.
        val seen = mutableSetOf(loading.text.toString())
        loading.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { seen += s.toString().substringBefore(" ") }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        waitFor("the upload's success") { upload.findViewById<View>(R.id.successTipView).visibility == View.VISIBLE }
        assertEquals(setOf("Processing video…", "Compressing", "Uploading"), seen)
        assertEquals("Uploading 100%", loading.text.toString())
        assertNull(DbManager.uploadBox.findTask(path))
        val root = System.getProperty("firebase.storage.dir")
        // single() also fails if the bucket holds another upload's file, so the folder must hold
        // only this run's video.
        val stored = File(root, "vlog-works-videos").listFiles()!!.single()
        assertArrayEquals(File(path).readBytes(), stored.readBytes())
        val thumbnail = File(root, "vlog-works-video-thumbnails").listFiles()!!.single()

        // Five seconds later the row goes; a refresh brings the video from the server into the stories.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(2, stories.itemData!!.size)
        (generateSequence(list.parent) { it.parent }.first { it is SmartRefreshLayout } as SmartRefreshLayout).autoRefresh()
        waitFor("the new story") { stories.itemData!!.size == 3 }
        val story = stories.itemData!![0] as Video
        assertEquals("Two minutes of rain", story.Title)
        // Over 1080x720, so the transcoder's 1080x607 output is what was stored and registered.
        val address = story.Addresses.single()
        // 607 comes from 720 × 1080 / 1280 = 607.5, cut down; URL and size are compared as one
        // string so a mismatch shows both.
        assertEquals("${server.baseUrl()}/storage/vlog-works-videos/${stored.name} 1080x607", "${address.URL} ${address.Width}x${address.Height}")
        assertEquals("${server.baseUrl()}/storage/vlog-works-video-thumbnails/${thumbnail.name}", story.StaticThumbnails.single().URL)

        // A row rebound from a running upload to another one shows nothing more of the first
        val next = UploadVideoInfo("Sunset", video(1280, 720, 120_000), UserManager.userInfo!!.toAuthor(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        EventBus.getDefault().post(UploadVideoEvent(next))
        row(list, 2)
        // A holder made outside the list: bound to adapter position 1, then rebound to an "Other"
        // upload with no bitmap.
        val spare = stories.onCreateViewHolder(list, ProfileListAdapter.UPLOAD_STORY_TYPE)
        stories.onBindViewHolder(spare, 1)
        spare.bindData(UploadVideoInfo("Other", video(1280, 720, 120_000), next.Author, null))
        waitFor("the next upload's end") { VideoUploadManager.getUploadTask(next) == null }
        assertEquals(home.getString(R.string.handle_video), spare.itemView.findViewById<TextView>(R.id.loadingInfo).text.toString())
    }

    @Test
    fun aPortraitVideoShowsTheSizeDialog() {
        signIn("dana")
        // 720 by 1280 is portrait, so the check screen refuses it at once.
        val pick = pickScreen(video(720, 1280, 120_000))
        assertEquals("Only landscape videos can be uploaded.", dialog().text())
        // Another pick opens the gallery; cancelling leaves without the discard prompt.
        shadowOf(application).grantPermissions(*storage)
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Intent.ACTION_PICK, shadowOf(pick).nextStartedActivity.action)
        val again = pickScreen(video(720, 1280, 120_000))
        dialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(again.isFinishing)
    }

    @Test
    fun aShortClipIsKeptOnStillContinueAndConfirmWantsADescriptionAndAPathNotUploading() {
        val user = signIn("bruno")
        // 30,000 ms is under a minute: the length dialog, and "00:30" once kept.
        val path = video(1280, 720, 30_000)
        val pick = pickScreen(path)
        assertEquals("Videos should be at least 1 minute long.", dialog().text())
        dialog().press(AlertDialog.BUTTON_NEGATIVE)
        waitFor("the accepted video's duration") { pick.durationView.text == "00:30" }

        pick.confirmBtn.performClick()
        assertEquals("Please add a description.", ShadowToast.getTextOfLatestToast())
        // A task record for the picked path itself, with an empty second field, as an upload that
        // has no session yet.
        val record = UploadTaskInfo(user.userName, "", path, "an upload under way")
        DbManager.uploadBox.saveUploadTask(record)
        // A second upload under way, also with no session yet, keeps its own record.
        val other = UploadTaskInfo(user.userName, "", video(1280, 720, 90_000), "another upload")
        DbManager.uploadBox.saveUploadTask(other)
        pick.findViewById<EditText>(R.id.bioEdit).setText("Short")
        pick.confirmBtn.performClick()
        // Deleted right after the click, so both records exist while confirm runs and none
        // outlives the test even if an assert below fails.
        DbManager.uploadBox.deleteUploadInfo(record)
        DbManager.uploadBox.deleteUploadInfo(other)
        assertEquals("video is loading", ShadowToast.getTextOfLatestToast())
        assertFalse(pick.isFinishing)

        // Back with an accepted video asks before discarding it.
        pick.backView.performClick()
        assertEquals("Discard this video?", dialog().text())
        assertFalse(pick.isFinishing)
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(pick.isFinishing)
    }
}
