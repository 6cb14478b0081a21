/*
 * Pairs a username with a video ID as an immutable value.
 */
package works.vlog.db.pojo

data class VideoUpdateResult(
    val Username: String,
    val VideoID: String
)
