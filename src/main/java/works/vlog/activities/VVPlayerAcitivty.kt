/*
 * Plays one video and shows its author, likes and comments, with a collapsing header and a
 * full-screen landscape mode. onCreate takes either a parcelable Video or only an id, fetching the
 * Video in the latter case; either way initVideoInfo fills the header and initVlogPlayer wires the
 * player, while attachListener sets every click and scroll handler and requestComment loads the
 * list. The app bar offset listener and onConfigurationChanged both resize the player, with the
 * canChange flags and isLand deciding which size applies. Sent comments go into the comments
 * object loaded earlier, and EventBus events refresh data until onDestroy unregisters and releases
 * the player.
 */
package works.vlog.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

import kotlinx.android.synthetic.main.activity_vvplayer.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

import unnamed.RetrofitManager

import works.vlog.R
import works.vlog.activities.base.CompatStatusBarActivity
import works.vlog.adapter.VideoCommentsAdapter
import works.vlog.db.UserManager
import works.vlog.db.pojo.Comment
import works.vlog.db.pojo.Comments
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.video.Author
import works.vlog.db.pojo.video.Items
import works.vlog.db.pojo.video.Video
import works.vlog.getResource
import works.vlog.showShortToast
import works.vlog.module.share.ShareManager
import works.vlog.module.user.AuthLoginCallbackAdapter
import works.vlog.net.UserCallback
import works.vlog.net.UserRequestManager
import works.vlog.net.base.ErrorCode
import works.vlog.net.request.VideoRequest
import works.vlog.utils.CommonLog
import works.vlog.utils.DimensionUtils
import works.vlog.utils.TimeUtils
import works.vlog.utils.VideoCoverUtils
import works.vlog.vlogplayer.VlogMediaPlayer
import works.vlog.vlogplayer.widget.VlogMediaController
import works.vlog.vlogplayer.widget.VlogPlayerView
import works.vlog.widget.CustomBehavior
import works.vlog.widget.LikeHeartView
import works.vlog.widget.LoginDialog
import works.vlog.widget.VlogEditText
import works.vlog.widget.VlogTextView

class VVPlayerAcitivty : CompatStatusBarActivity() {

    /**
     * Size code passed to portraitVideoSize, where 0 selects the full-width player.
     */
    private var LARGE = 0
    /**
     * Set once initVlogPlayer has run, so onStart only restarts playback when a video path and
     * controller exist.
     */
    private var bInitVideoPlayer: Boolean = false
    /**
     * Replaced by the comment fetch in requestComment and empty until then; the send handler adds
     * new comments to its items.
     */
    private var comments = Comments()
    var data: Video? = null
    var isLand = false
    /**
     * Marks exit through the back button, which onDestroy uses to stop and release the player
     * instead of trying background play.
     */
    private var mBackPressed: Boolean = false
    private lateinit var mMediaController: VlogMediaController
    /**
     * Records whether showSoftKeyBoard or hideSoftKeyBoard ran last; both toggle the input method,
     * so this tells onConfigurationChanged whether a hide call is needed.
     */
    private var mSoftKeyBoardShow: Boolean = false
    var videoId: String? = null
    /**
     * Taken from the first entry of the video's addresses, whichever path supplied the Video.
     */
    private var mVideoPath = ""
    /**
     * Size code passed to portraitVideoSize, where any value other than 0 selects the player inset
     * by 24 dp.
     */
    private var SMILE = 1
    /**
     * Each flag is cleared when its size is applied and set when the other size is applied, so
     * scrolling past the threshold resizes and vibrates once per crossing rather than on every
     * offset event.
     */
    private var canChangeLargeSize = true
    private var canChangeSmileSize = true
    /**
     * Built on first use from the comment, like or configuration paths; its success callback does
     * nothing, so after logging in the user taps again.
     */
    private val loginDialog by lazy {
        LoginDialog.create(this, object : AuthLoginCallbackAdapter() {
            override fun onSuccess(userInfo: UserInfo) {

            }
        })
    }

    override fun getContetView(): Int {
        return R.layout.activity_vvplayer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var intent = intent
        // An Intent from the id-only startActivity carries no "video" extra, so this is null and
        // the else branch fetches the Video.
        data = intent.extras.getParcelable("video")
        if (data != null) {
            videoId = data!!.VideoID
            mVideoPath = data!!.Addresses[0].URL
            initVideoInfo()
            initVlogPlayer()
        } else {
            videoId = intent.extras.getString("videoId")
            val request = RetrofitManager.getVideoRetrofit().create(VideoRequest::class.java)
            val userInfo = UserManager.userInfo
            // This path dereferences the logged-in user with !!, so it needs a user to be signed
            // in.
            val username = userInfo!!.userName
            request.getVideo(username, videoId!!).enqueue(object : UserCallback<Video>() {
                override fun onSuccess(t: Video?) {
                    // The player is only created here, after the response, so onStart had nothing
                    // to restart and playback is started directly below.
                    this@VVPlayerAcitivty.data = t as Video
                    this@VVPlayerAcitivty.mVideoPath = data!!.Addresses[0].URL
                    initVideoInfo()
                    initVlogPlayer()
                    vlogplaer.start()
                    mMediaController.hide()
                    mMediaController.updatePausePlay()
                }

                // A failed fetch ends the loading spinner with the error's toast.
                override fun onServerFailed(type: String, msg: String) {
                    loding.visibility = View.INVISIBLE
                    showShortToast(ErrorCode.getErrorMes(type))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    loding.visibility = View.INVISIBLE
                    showShortToast(getString(R.string.response_error))
                }
            })
        }
        // Runs in both branches at once, before any asynchronous fetch has returned.
        attachListener()
        // Only the height is set, since a width of 0 keeps the current width; with a 1080 px
        // screen, 1080 / 16 * 9 gives 67 * 9 = 603 px because integer division truncates first.
        updateVideoLayout(0, DimensionUtils.WIDTH_PIXELS / 16 * 9)
        // videoId is set in both branches above, so the comment fetch can start without waiting
        // for the Video.
        requestComment()
        // Registered here and unregistered in onDestroy; onEvent receives Items posts on the main
        // thread.
        EventBus.getDefault().register(this)
    }

    override fun onStart() {
        super.onStart()
        // False on the first start in the id path, where the player is built only after the fetch
        // returns.
        if (bInitVideoPlayer) {
            vlogplaer.start()
            mMediaController.hide()
            mMediaController.updatePausePlay()
        }
    }

    /**
     * Fills the author row, likes, comment count, title and cover from data, and hides the
     * placeholder backgrounds; data must be non-null. onEvent calls this again after data changes.
     */
    private fun initVideoInfo() {
        findViewById<View>(R.id.username_bg).visibility = View.INVISIBLE
        findViewById<View>(R.id.videoUpdateTIme_bg).visibility = View.INVISIBLE
        findViewById<View>(R.id.follow_bg).visibility = View.INVISIBLE
        videoDes.setBackgroundColor(getColor(R.color.transparent))
        val userIcon = findViewById(R.id.userIcon) as SimpleDraweeView
        userIcon.setImageURI(data!!.Author.Avatar.w_H_180_180)
        (findViewById(R.id.username) as VlogTextView).text = data!!.Author.UserName
        (findViewById(R.id.videoUpdateTIme) as VlogTextView).text = TimeUtils.formatVideoUploadTime(this, data!!.UploadTime)
        likeView.initData(data)
        commentView.initData(data)
        videoDes.text = data!!.Title
        // The screen width is passed with the thumbnails to pick the cover URL, matching the
        // full-width player.
        videoCover.setImageURI(VideoCoverUtils.getCoverUrl(data!!.StaticThumbnails, DimensionUtils.WIDTH_PIXELS))
        userActionBg.initData(data!!)
    }

    /**
     * Resizes the app-bar child holding the player; a 0 for either dimension keeps its current
     * value, so (0, 603) changes only the height.
     */
    private fun updateVideoLayout(w: Int, h: Int) {
        var params = findViewById<View>(R.id.videolayout).layoutParams as AppBarLayout.LayoutParams
        if (w != 0) {
            params.width = w
        }
        if (h != 0) {
            params.height = h
        }
        findViewById<View>(R.id.videolayout).layoutParams = params
    }

    /**
     * Centers the player in its RelativeLayout at the given size; the cover gets the same
     * LayoutParams instance, so both share size and position.
     */
    private fun updateVideoView(w: Int, h: Int) {
        var params = vlogplaer.layoutParams as RelativeLayout.LayoutParams
        params.width = w
        params.height = h
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        vlogplaer.layoutParams = params
        videoCover.layoutParams = params
    }


    /**
     * Fetches up to 100 comments for videoId; failures only log, leaving the list and comments
     * empty.
     */
    private fun requestComment() {
        val commentList = findViewById(R.id.comment_list) as RecyclerView
        commentList.layoutManager = LinearLayoutManager(commentList.context)

        UserRequestManager.getComment("", videoId!!, "", 100, object : UserCallback<Comments>() {
            override fun onSuccess(t: Comments?) {

                CommonLog.e("onSuccess")
                // Each success attaches a fresh adapter over the new Comments.
                comments = t!!
                val adapter = VideoCommentsAdapter(comments)
                commentList.adapter = adapter
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                CommonLog.e("onFailure")
            }

            override fun onServerFailed(type: String, msg: String) {

                CommonLog.e("onServerFailed")
            }
        })
    }

    /**
     * Builds playback for mVideoPath with a new controller; the retry button calls this again
     * after an error has released the player.
     */
    private fun initVlogPlayer() {
        VlogMediaPlayer.init()
        vlogplaer.setVideoPath(mVideoPath)
        mMediaController = VlogMediaController(this)
        vlogplaer.setMediaController(mMediaController)
        // When playback is ready the cover image and spinner are hidden; the null checks allow for
        // those views being absent.
        vlogplaer.setOnPreparedListener(VlogPlayerView.OnPreparedListener { _ ->
            if (findViewById<View>(R.id.videoCover) != null) {
                (findViewById(R.id.videoCover) as SimpleDraweeView).visibility = View.INVISIBLE
            }
            if (findViewById<View>(R.id.loding) != null) {
                (findViewById(R.id.loding) as ProgressBar).visibility = View.INVISIBLE
            }
        })
        // On error the player and background playback are released and the retry layout is shown,
        // so the user can rebuild the player.
        vlogplaer.setOnErrorListener(VlogPlayerView.OnErrorListener { _, _, _ ->
            vlogplaer.release(true)
            vlogplaer.stopBackgroundPlay()
            VlogMediaPlayer.native_profileEnd()
            if (findViewById<View>(R.id.loding) != null) {
                (findViewById(R.id.loding) as ProgressBar).visibility = View.INVISIBLE
            }
            if (findViewById<View>(R.id.loding) != null) {
                (findViewById(R.id.retry_layout) as ConstraintLayout).visibility = View.VISIBLE
            }
            true
        })
        bInitVideoPlayer = true
    }

    private fun attachListener() {
        (findViewById(R.id.retry) as VlogTextView).setOnClickListener(object : View.OnClickListener {


            // Restores the loading state, cover and spinner shown and retry hidden, before
            // rebuilding, so the prepared listener can hide them again.
            public override fun onClick(v: View) {
                (findViewById(R.id.retry_layout) as ConstraintLayout).visibility = View.INVISIBLE
                (findViewById(R.id.videoCover) as SimpleDraweeView).visibility = View.VISIBLE
                (findViewById(R.id.loding) as ProgressBar).visibility = View.VISIBLE
                initVlogPlayer()
            }
        })
        val appbarlayout = findViewById(R.id.appbarlayout) as AppBarLayout
        appbarlayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            public override fun onOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
                // The offset is 0 when fully expanded and grows negative as the bar collapses, so
                // its absolute value is how far the header has scrolled away.
                val height = Math.abs(offset)
                val headLayoutHeight = headlayout.height
                val backLayoutHeight = backLayout.height
                // Once the header has scrolled beyond its height minus the back bar, e.g. 500 px
                // and 150 px give 350 px, the header hides and the back bar turns transparent with
                // the white arrow; below that it is white with the dark arrow.
                if (height > headLayoutHeight - backLayoutHeight) {
                    headlayout.visibility = View.INVISIBLE

                    backLayout.setBackgroundColor(getResource().getColor(R.color.transparent))
                    backview.setImageResource(R.drawable.ic_back_android_w)
                } else {
                    headlayout.visibility = View.VISIBLE
                    backLayout.setBackgroundColor(getResource().getColor(R.color.white))
                    backview.setImageResource(R.drawable.ic_back_android)

                }

                // In landscape the header has zero height, so player sizes only switch in
                // portrait.
                if (!isLand) {
                    // Within 10 px of the header being fully scrolled off, the player goes full
                    // width with a 50 ms vibration; otherwise it takes the inset size. The
                    // canChange flags stop either from repeating until the other size has been
                    // applied.
                    if (Math.abs(offset) > headlayout.height - 10) {
                        if (canChangeLargeSize) {
                            portraitVideoSize(LARGE)
                            val vibrator = appbarlayout.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                            vibrator.vibrate(50)
                        }
                    } else {
                        if (canChangeSmileSize) {
                            portraitVideoSize(SMILE)
                        }
                    }
                }
            }
        })
        // Commenting needs a logged-in user; without one the login dialog opens.
        commentView.setOnClickListener {
            if (UserManager.userInfo == null) {
                loginDialog.show()
            } else {
                // A negative offset of the full header height collapses the header before the
                // input opens.
                setAppbarlayoutoOffset(-headlayout.height)
                commentLayout.visibility = View.VISIBLE
                comment.requestFocus()
                comment.isFocusableInTouchMode = true

                showSoftKeyBoard()
                // Shows how many of 300 characters remain and switches the send icon: 120 typed
                // shows 180, more than 300 shows 0, empty shows 300 with the plain send icon.
                comment.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val length = s.toString().length
                        if (length > 300) {
                            (findViewById(R.id.textCount) as TextView).text = "0"
                        } else if (length > 0) {
                            (findViewById(R.id.textCount) as TextView).text = "" + (300 - length)
                            (findViewById(R.id.send) as ImageView).setImageResource(R.drawable.button_send1)
                        } else {
                            (findViewById(R.id.textCount) as TextView).text = "300"
                            (findViewById(R.id.send) as ImageView).setImageResource(R.drawable.button_send)
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                })
                // Hiding the keyboard by key fades out the input background, as hideSoftKeyBoard
                // does.
                comment.setOnKeyBoardHideListener(object : VlogEditText.OnKeyBoardHideListener {
                    public override fun onKeyHide(keyCode: Int, event: KeyEvent?) {
                        hideEditTextBg()
                    }
                })

                // Tapping comment_bg closes the keyboard and, after the fade, the input.
                findViewById<View>(R.id.comment_bg).setOnClickListener(object : View.OnClickListener {
                    public override fun onClick(v: View) {
                        hideSoftKeyBoard()
                    }
                })
            }
        }
        findViewById<View>(R.id.backview).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                // In landscape the back arrow returns to portrait instead of closing the activity.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    finish()
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        })
        send.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                val commentString = comment.text.toString()
                // Empty text is ignored: nothing is sent and no spinner appears.
                if (commentString.length > 0) {
                    (findViewById(R.id.sendloading) as SimpleDraweeView).visibility = View.VISIBLE
                    val uri = Uri.parse("res://" + getPackageName() /*包名*/ + "/" + R.drawable.send_loading /*图片资源id*/)
                    val draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setAutoPlayAnimations(true).build()
                    (findViewById(R.id.sendloading) as SimpleDraweeView).controller = draweeController
                    // Sends with the signed-in user's refresh token, name and avatar, reading the
                    // text again from the comment view.
                    UserRequestManager.sendComment(UserManager.userInfo!!.refreshToken, UserManager.userInfo!!.userName, videoId!!, UserManager.userInfo!!.avatar.w_H_180_180, (findViewById(R.id.comment) as VlogEditText).text.toString(), "", object : UserCallback<Comment>() {
                        override fun onSuccess(t: Comment?) {
                            if (t != null) {
                                // With no items yet, a list holding this comment and a fresh
                                // adapter are created; otherwise the comment goes in at index 0 so
                                // it shows first and the existing adapter is refreshed.
                                if (comments.items == null) {
                                    val newItems = ArrayList<Comment>()
                                    newItems.add(t)
                                    comments.items = newItems
                                    val commentList = findViewById(R.id.comment_list) as RecyclerView
                                    val adapter = VideoCommentsAdapter(comments)
                                    commentList.adapter = adapter
                                } else {
                                    comments.items.add(0, t)

                                    val commentList = findViewById(R.id.comment_list) as RecyclerView
                                    commentList.adapter?.notifyDataSetChanged()
                                }

                            }
                            // Success closes the keyboard, resets the send icon, hides the spinner
                            // and clears the input, which the watcher turns back into a count of
                            // 300.
                            hideSoftKeyBoard()
                            (findViewById(R.id.send) as ImageView).setImageURI(Uri.parse("res://" + getPackageName() /*包名*/ + "/" + R.drawable.comment_send /*图片资源id*/))

                            (findViewById(R.id.sendloading) as SimpleDraweeView).visibility = View.GONE;
                            (findViewById(R.id.comment) as VlogEditText).setText("")
                        }

                        // On failure the spinner is hidden and the typed text is kept, so the user
                        // can send again.
                        override fun onServerFailed(type: String, msg: String) {
                            CommonLog.e("onServerFailed")
                            (findViewById(R.id.sendloading) as SimpleDraweeView).visibility = View.GONE;
                            (findViewById(R.id.send) as ImageView).setImageURI(Uri.parse("res://" + getPackageName() /*包名*/ + "/" + R.drawable.comment_send_press /*图片资源id*/))
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            CommonLog.e("onFailure")
                            (findViewById(R.id.sendloading) as SimpleDraweeView).visibility = View.GONE;
                            (findViewById(R.id.send) as ImageView).setImageURI(Uri.parse("res://" + getPackageName() /*包名*/ + "/" + R.drawable.comment_send_press /*图片资源id*/))


                        }
                    })
                }
            }
        })

        likeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UserManager.userInfo == null) {
                    loginDialog.show()
                } else {
                    val likeHeartView = v as LikeHeartView
                    // LikeHeartView holds the liked state; the tap flips it.
                    if (likeHeartView.isLike) {
                        likeHeartView.unlike()
                    } else {
                        likeHeartView.like()
                    }
                }
            }
        })

        userActionBg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // follow is applied to the view, then the Video is posted on EventBus for its
                // subscribers.
                userActionBg.follow(data!!)
                EventBus.getDefault().post(data)
            }
        })
        userIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(OtherProfileActivity.getIntent(this@VVPlayerAcitivty, data!!.Author))
            }
        })

        videoShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val share = ShareManager.getShare()
                // The shared text is share_base formatted with the author name and ShortID joined
                // by a slash.
                share.doShare(this@VVPlayerAcitivty, getResource().getString(R.string.share_base, "${data!!.Author.UserName}/${data!!.ShortID}"))
            }
        })
    }

    /**
     * toggleSoftInput flips the keyboard rather than forcing it open, so this and hideSoftKeyBoard
     * must alternate; mSoftKeyBoardShow records which ran last.
     */
    private fun showSoftKeyBoard() {
        val methodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        methodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        showEditTextBg()
        mSoftKeyBoardShow = true
    }

    /**
     * Starts the fade-out of the input background, then toggles the keyboard closed.
     */
    private fun hideSoftKeyBoard() {
        hideEditTextBg()
        val methodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        methodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        mSoftKeyBoardShow = false

    }

    /**
     * Fades comment_bg from opaque to clear over 500 ms; only when the fade ends are comment_bg
     * and commentLayout set invisible, so the input stays on screen until then.
     */
    private fun hideEditTextBg() {
        val editTextBgAnim = AlphaAnimation(1f, 0f)
        val animationDuration = 500
        editTextBgAnim.duration = animationDuration.toLong()
        val animationPause = 1000
        editTextBgAnim.startTime = animationPause.toLong()
        findViewById<View>(R.id.comment_bg).startAnimation(editTextBgAnim)


        editTextBgAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {


            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<View>(R.id.comment_bg).visibility = View.INVISIBLE
                findViewById<View>(R.id.commentLayout).visibility = View.INVISIBLE
            }
        })
    }

    //动画
    private fun showEditTextBg() {
        // Fades comment_bg in over 500 ms; the view is made visible at once so the fade can be
        // seen.
        val editTextBgAnim = AlphaAnimation(0f, 1f)
        val animationDuration = 500
        editTextBgAnim.duration = animationDuration.toLong()
        val animationPause = 1000
        editTextBgAnim.startTime = (animationDuration * 2 + animationPause).toLong()
        findViewById<View>(R.id.comment_bg).startAnimation(editTextBgAnim)
        findViewById<View>(R.id.comment_bg).visibility = View.VISIBLE
    }

    /**
     * Moves the app bar directly through its behavior; the layout's behavior must be a
     * CustomBehavior, or the cast throws.
     */
    private fun setAppbarlayoutoOffset(offset: Int) {
        val layoutParams = appbarlayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        (behavior as CustomBehavior).setTopAndBottomOffset(offset)
    }

    /**
     * Type 0 makes the player screen-wide at 16:9, e.g. 1080 px gives 1080 x 603; any other type
     * first subtracts 24 dp, e.g. 72 px at density 3 gives 1008 x 567. Player, cover and retry
     * layout share the params, the renderer gets the new size, and the canChange flags flip so the
     * same size is not reapplied.
     */
    private fun portraitVideoSize(type: Int) {
        if (type == LARGE) {
            val params = vlogplaer.layoutParams as RelativeLayout.LayoutParams
            params.width = DimensionUtils.WIDTH_PIXELS
            params.height = DimensionUtils.WIDTH_PIXELS / 16 * 9
            vlogplaer.layoutParams = params
            videoCover.layoutParams = params
            retry_layout.layoutParams = params
            vlogplaer.updateRenderView(params.width, params.height)
            canChangeLargeSize = false
            canChangeSmileSize = true
        } else {
            val params = vlogplaer.layoutParams as RelativeLayout.LayoutParams
            params.width = DimensionUtils.WIDTH_PIXELS - DimensionUtils.dip2px(this, 24f)
            params.height = params.width / 16 * 9
            vlogplaer.layoutParams = params
            videoCover.layoutParams = params
            retry_layout.layoutParams = params
            vlogplaer.updateRenderView(params.width, params.height)
            canChangeSmileSize = false
            canChangeLargeSize = true
        }

    }


    /**
     * Recorded before finishing so onDestroy knows the user chose to leave.
     */
    public override fun onBackPressed() {
        mBackPressed = true
        super.onBackPressed()
    }

    override fun finish() {
        super.finish()
    }

    /**
     * The controller exists only after initVlogPlayer, so the check skips it when the fetch never
     * returned.
     */
    override fun onStop() {
        super.onStop()
        if (::mMediaController.isInitialized) {
            mMediaController.onActivityStop()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Destruction without back keeps playing in the background when the player allows it;
        // otherwise, and always after back, playback is stopped and released.
        if (!mBackPressed) {
            if (vlogplaer.isBackgroundPlayEnabled()) {
                vlogplaer.enterBackground()
            } else {
                vlogplaer.stopPlayback()
                vlogplaer.release(true)
                vlogplaer.stopBackgroundPlay()
            }
        } else {
            vlogplaer.stopPlayback()
            vlogplaer.release(true)
            vlogplaer.stopBackgroundPlay()
        }
        VlogMediaPlayer.native_profileEnd()
        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // An open keyboard is closed first, so the new orientation starts with mSoftKeyBoardShow
        // false.
        if (mSoftKeyBoardShow) {
            hideSoftKeyBoard()
        }
        // The controller exists only after initVlogPlayer, as in onStop.
        if (::mMediaController.isInitialized) mMediaController.invalidate()
        // Landscape gives the container HEIGHT_PIXELS width and WIDTH_PIXELS height, and makes the
        // player 16:9 with WIDTH_PIXELS as its height, e.g. 1080 gives 1920 x 1080 since 1080 / 9
        // * 16 = 120 * 16. The header drops to zero height with no scroll flags, the window goes
        // full screen and the login dialog is dismissed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true

            // The controller receives the back bar in landscape and null in portrait.
            if (::mMediaController.isInitialized) mMediaController.setBackView(backLayout)
            findViewById<View>(R.id.videolayout).setBackgroundColor(getColor(R.color.black))
            updateVideoLayout(DimensionUtils.HEIGHT_PIXELS, DimensionUtils.WIDTH_PIXELS)
            updateVideoView(DimensionUtils.WIDTH_PIXELS / 9 * 16, DimensionUtils.WIDTH_PIXELS)
            this@VVPlayerAcitivty.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            //关掉headlayout的高度
            val headlayout = findViewById<View>(R.id.headlayout)
            val layoutParams = headlayout.layoutParams as AppBarLayout.LayoutParams
            layoutParams.height = 0
            layoutParams.scrollFlags = 0
            vlogplaer.setBackgroundColor(getResource().getColor(R.color.black))
            loginDialog.dismiss()
        } else {
            // Portrait restores the white container, the 16:9 full-width video and the LARGE size,
            // gives the header back 166 dp and its scroll flag, leaves full screen and scrolls the
            // page and comments to the top.
            isLand = false
            if (::mMediaController.isInitialized) mMediaController.setBackView(null)
            backLayout.visibility = View.VISIBLE
            findViewById<View>(R.id.videolayout).setBackgroundColor(getColor(R.color.white))
            updateVideoLayout(DimensionUtils.WIDTH_PIXELS, DimensionUtils.WIDTH_PIXELS / 16 * 9)
            portraitVideoSize(LARGE)
            val headlayout = findViewById<View>(R.id.headlayout)
            val layoutParams = headlayout.layoutParams as AppBarLayout.LayoutParams
            layoutParams.height = DimensionUtils.dpToPx(166f)
            layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            this@VVPlayerAcitivty.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            (findViewById(R.id.nestedScrollView) as NestedScrollView).fling(0)
            (findViewById(R.id.nestedScrollView) as NestedScrollView).smoothScrollTo(0, 0)
            (findViewById(R.id.comment_list) as RecyclerView).scrollToPosition(0)
            vlogplaer.setBackgroundColor(getResource().getColor(R.color.white))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so the login dialog can finish a login it started.
        loginDialog.handleLoginResult(requestCode, resultCode, data)
    }

    /**
     * Runs on the main thread for any Items post. An Author equal to the current author replaces
     * it, an item equal to data replaces data as a Video, and the header is refreshed afterwards;
     * before the Video is there nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    fun onEvent(messageEvent: Items) {
        if (data != null) {
            if (messageEvent is Author) {
                if (data!!.Author == messageEvent) {
                    data!!.Author = messageEvent
                }
            }
            if (data!!.equals(messageEvent)) {
                data = messageEvent as Video
            }
            initVideoInfo()
        }
    }

    companion object {
        /**
         * Passes a full Video under the extra key "video", which onCreate reads first.
         */
        fun startActivity(context: Context, video: Video) {
            var intent = Intent(context, VVPlayerAcitivty::class.java)
            intent.putExtra("video", video)
            context.startActivity(intent)
        }

        /**
         * Passes only an id under "videoId"; onCreate then fetches the Video, which needs a
         * signed-in user.
         */
        fun startActivity(context: Context, videoId: String) {
            var intent = Intent(context, VVPlayerAcitivty::class.java)
            intent.putExtra("videoId", videoId)
            context.startActivity(intent)
        }
    }
}
