/*
 * Holds a count and an optional list of videos, plus the responseTime that ITimeData requires.
 */
package works.vlog.db.pojo

import works.vlog.db.pojo.video.Video
import works.vlog.net.ITimeData

data class FollowingVideos(
    var Count : Int,
    var Items : MutableList<Video>?,
    override var responseTime: Long
) : ITimeData
