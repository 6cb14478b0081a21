/*
 * Holds the data for one video upload: its ID, the uploader's name, title, duration, and file
 * lists for the video addresses and static thumbnails.
 */
package works.vlog.db.pojo

data class VideoUploadParam(
    val VideoID: String,
    val Username: String,
    val Title: String,
    val Duration: Int,
    val Addresses: List<FileInfo>,
    val StaticThumbnails: List<FileInfo>
) {
    /**
     * Same format as the generated toString, except that each string field is wrapped in single
     * quotes.
     */
    override fun toString(): String {
        return "VideoUploadParam(VideoID='$VideoID', Username='$Username', Title='$Title', Duration=$Duration, Addresses=$Addresses, StaticThumbnails=$StaticThumbnails)"
    }
}
