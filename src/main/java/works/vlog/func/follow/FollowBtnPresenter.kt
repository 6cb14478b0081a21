/*
 * Runs the follow button's action for an author: follow right away, or confirm before unfollowing,
 * chosen by author.IsFollowed. With no stored user it first shows a LoginDialog and runs the
 * chosen action from its success callback, then tells loginListener. A FollowListener hears
 * startFollow before a request goes out and endFollow with a success flag afterward. On success
 * FollowCallback changes the Author object itself and posts the change on EventBus; the host must
 * forward activity results to handleOnActivityResult so the dialog can finish a login.
 */
package works.vlog.func.follow

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import works.vlog.R
import works.vlog.db.UserManager
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.video.Author
import works.vlog.event.FollowChangeEvent
import works.vlog.getString
import works.vlog.module.user.AuthLoginCallbackAdapter
import works.vlog.net.ErrorUserCallbackAdapter
import works.vlog.net.UserRequestManager
import works.vlog.resource
import works.vlog.widget.LoginDialog

class FollowBtnPresenter {
    private var loginDialog: LoginDialog? = null
    var loginListener: OnLoginListener? = null

    fun doFollow(context: Context, author: Author, listener: FollowListener?, fromId: String = "") {
        // The action is picked before any login, so after logging in it follows or unfollows
        // according to IsFollowed as it was at tap time.
        val followFunction = getFollowFunction(author)
        if (UserManager.userInfo == null) {
            doLogin(context, author, listener, followFunction, fromId)
        } else {
            followFunction.invoke(context, author, listener, fromId)
        }
    }

    private fun doLogin(context: Context, author: Author, listener: FollowListener?, successFun: (context: Context, author: Author, listener: FollowListener?, fromId: String) -> Unit, fromId: String) {
        // context must be an Activity, or this cast throws ClassCastException; the dialog is kept
        // in the field so handleOnActivityResult can reach it.
        loginDialog = LoginDialog.create(context as Activity, object : AuthLoginCallbackAdapter() {
            override fun onSuccess(userInfo: UserInfo) {
                successFun.invoke(context, author, listener, fromId)
                loginListener?.onLogin()
            }
        })

        loginDialog?.setOnCancelListener {
            // Cancelling login ends the operation with a null author and failure, although
            // startFollow was never called.
            listener?.endFollow(null, false)
        }

        loginDialog!!.show()
    }

    private fun followRequest(context: Context, author: Author, listener: FollowListener?, fromId: String) {
        // startFollow precedes the request, and FollowCallback closes it with endFollow on
        // success, server failure or network failure.
        listener?.startFollow(author)
        UserRequestManager.followAuthor(author.UserName, FollowCallback(true, author, listener, fromId))

    }

    private fun unFollowRequest(context: Context, author: Author, listener: FollowListener?, fromId: String) {
        // Unfollow sends nothing until confirmed; choosing Cancel closes the dialog without any
        // listener call.
        UnFollowDialog(context, author, listener, fromId).show()
    }

    // Already followed authors get the unfollow confirmation, others are followed directly
    private fun getFollowFunction(author: Author): (context: Context, author: Author, listener: FollowListener?, fromId: String) -> Unit {
        return if (author.IsFollowed) ::unFollowRequest else ::followRequest
    }

    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the latest LoginDialog gets the result, since each doLogin replaces the field.
        loginDialog?.handleLoginResult(requestCode, resultCode, data)
    }

    inner class UnFollowDialog(context: Context, author: Author, listener: FollowListener?, val fromId: String) : AlertDialog(context) {
        init {
            setMessage(resource.getString(R.string.unfollow_format, author.UserName))
            setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.CANCEL), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    cancel()
                }

            })
            setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.UNFOLLOW), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    listener?.startFollow(author)
                    UserRequestManager.unFollowAuthor(author.UserName,
                            FollowCallback(false, author, listener, fromId))
                }

            })
        }
    }

    inner class FollowCallback(val follow: Boolean, val author: Author, val listener: FollowListener?, private val fromId: String) : ErrorUserCallbackAdapter<String>() {
        override fun onSuccess(data: String?) {
            author.IsFollowed = follow
            // The count changes locally by one, e.g. 10 followers become 11 after a follow and 9
            // after an unfollow, without reloading from the server.
            author.NumOfFollowers = author.NumOfFollowers + if (follow) 1 else -1
            listener?.endFollow(author, true)

            // Two events go out: FollowChangeEvent carries fromId, and the Author itself is posted
            // for subscribers that take an Author.
            EventBus.getDefault().post(FollowChangeEvent(author, fromId))
            EventBus.getDefault().post(author)
        }

        override fun onServerFailed(type: String, msg: String) {
            super.onServerFailed(type, msg)
            // Failures leave IsFollowed and NumOfFollowers untouched and report failure after the
            // adapter's own handling.
            listener?.endFollow(author, false)
        }

        override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
            super.onFailure(call, t)
            listener?.endFollow(author, false)
        }
    }
}
