package works.vlog.db.pojo

/**
 * An uploaded file as the server registers it: pixel size and the storage object's name.
 */
data class FileInfo(val Width: Int, val Height: Int, val URL: String)
