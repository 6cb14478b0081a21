/*
 * Tracks the signed-in user: the OpenId persists in GlobalPref and the UserInfo is cached in
 * memory, loaded from the database on first read. Setting userInfo stamps lastUpdateTime, saves
 * the row and stores its OpenId; setting null stores an empty id, so later reads find no user.
 */
package works.vlog.db

import org.greenrobot.eventbus.EventBus
import works.vlog.application
import works.vlog.db.pojo.Avatar
import works.vlog.db.pojo.UserInfo
import works.vlog.event.LogoutEvent
import works.vlog.module.user.FacebookLogin
import works.vlog.utils.GlobalPref

object UserManager {

    private const val LOGIN_USER_ID = "login_user_id"


    var userInfo: UserInfo? = null
        @Synchronized get() {
            // A failed load leaves the field null, so the next read retries.
            if (field == null) {
                try {
                    field = DbManager.userBox.getCurrentUserInfo()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return field
        }
        @Synchronized set(value) {
            // Null becomes the empty id that getCurrentUserInfo treats as signed out.
            val openId = value?.openId ?: ""
            currentUserId = openId
            value?.apply {
                this.lastUpdateTime = System.currentTimeMillis()
                DbManager.userBox.updateUserInfo(value)
            }
            field = value
        }

    var currentUserId: String
        get() {
            return GlobalPref.getIns(application).getStringValue(LOGIN_USER_ID, "")
        }
        private set(id) {
            GlobalPref.getIns(application).putStringValue(LOGIN_USER_ID, id)
        }

    fun logout() {
        userInfo = null
        FacebookLogin.logout()
        EventBus.getDefault().post(LogoutEvent())
    }


    fun updateAvatar(avatar: Avatar) {
        // Does nothing when nobody is signed in.
        userInfo?.avatar = avatar
        saveUserInfo()
    }

    private fun saveUserInfo() {
        userInfo?.let {
            DbManager.userBox.updateUserInfo(it)
        }
    }
}
