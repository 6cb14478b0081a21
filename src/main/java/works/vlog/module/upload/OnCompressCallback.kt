/*
 * Receives a compression job's start, progress, error and finished video metadata.
 */
package works.vlog.module.upload

interface OnCompressCallback {
    fun onCompressStart()
    fun onCompressError(e : Throwable?)
    fun onCompressProgress(progress : Float)
    fun onCompressEnd(meta : VideoMeta)
}
