/*
 * Wraps the UserInfo box, treating OpenId as the key: the current user is the row matching the id
 * UserManager stored, and updates reuse the row id found for the same OpenId so put replaces that
 * row.
 */
package works.vlog.db

import android.text.TextUtils
import io.objectbox.Box
import works.vlog.db.pojo.UserInfo
import works.vlog.db.pojo.UserInfo_

class UserBox(private val originUserBox: Box<UserInfo>) {

    fun getCurrentUserInfo(): UserInfo? {
        val userId = UserManager.currentUserId
        return if (TextUtils.isEmpty(userId)) {
            null
        } else
            originUserBox.query().equal(UserInfo_.OpenId, userId).build().findUnique()
    }

    /**
     * return null if no found
     */
    private fun findUserId(openId: String): Long? {
        return originUserBox.query().equal(UserInfo_.OpenId, openId).build()
                .property(UserInfo_.id).findLong()
    }

    fun updateUserInfo(user: UserInfo) {
        val openId = user.openId
        findUserId(openId)?.let {
            user.id = it
        }
        originUserBox.put(user)
    }

    fun deleteUserInfo(user: UserInfo) {
        originUserBox.remove(user)
    }

    /**
     * True if any user row is stored, signed in or not.
     */
    fun userExisted(): Boolean {
        return originUserBox.all.isNotEmpty()
    }
}
