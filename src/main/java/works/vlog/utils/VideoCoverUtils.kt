package works.vlog.utils

import works.vlog.db.pojo.video.StaticThumbnails

object VideoCoverUtils {
    /**
     * The URL of the narrowest thumbnail at least width pixels wide, else of the widest one; null
     * for an empty list.
     */
    fun getCoverUrl(list: List<StaticThumbnails>, width: Int): String? =
        (list.filter { it.Width >= width }.minByOrNull { it.Width } ?: list.maxByOrNull { it.Width })?.URL

    /**
     * The URL of the thumbnail of the given quality, e.g. "MEDIUM", else of the first one.
     */
    fun getCoverUrl(list: List<StaticThumbnails>, quantity: String): String? =
        (list.firstOrNull { it.Quantity.equals(quantity, true) } ?: list.firstOrNull())?.URL
}
