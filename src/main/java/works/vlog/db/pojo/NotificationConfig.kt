/*
 * Carries five read-only Int fields: Like, Follow, Comment, CommentReply and At.
 */
package works.vlog.db.pojo

data class NotificationConfig(
    val Like: Int,
    val Follow: Int,
    val Comment: Int,
    val CommentReply: Int,
    val At: Int
)
