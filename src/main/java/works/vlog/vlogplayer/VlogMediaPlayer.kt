package works.vlog.vlogplayer

/**
 * Entry points named after a native player library. Playback here runs on the platform's
 * android.media.MediaPlayer, which has no native library to load and no profiler to stop.
 */
object VlogMediaPlayer {
    // Nothing to set up: MediaPlayer comes with the platform.
    fun init() {}

    // No native profiling runs, so there is nothing to end.
    fun native_profileEnd() {}
}
