package works.vlog.utils

/**
 * Receives the file path of a picked video, or null if it could not be resolved.
 */
interface VideoHandler {
    fun handleVideo(path: String?)
}
