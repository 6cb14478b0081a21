package works.vlog.event

import works.vlog.db.pojo.Avatar
import works.vlog.db.pojo.UploadVideoInfo
import works.vlog.db.pojo.video.Author

/**
 * Notification state: status 0 means unread notifications exist, any other value that all are read.
 */
class MessageEvent(val status: Int)

class LoginEvent

class LogoutEvent

/**
 * The user's avatar after an upload; null when the server returned none.
 */
class AvatarEvent(val avatar: Avatar?)

/**
 * author carries the new follow state; fromId names the sender so it can skip its own change.
 */
class FollowChangeEvent(val author: Author, val fromId: String)

/**
 * A picked video confirmed for upload.
 */
class UploadVideoEvent(val data: UploadVideoInfo)
