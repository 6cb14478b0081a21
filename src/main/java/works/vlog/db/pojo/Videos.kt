/*
 * Pairs a Total count with a page of Video items; Items may be null.
 */
package works.vlog.db.pojo

import works.vlog.db.pojo.video.Video

data class Videos(var Total: Int, var Items: List<Video>?): Any()
