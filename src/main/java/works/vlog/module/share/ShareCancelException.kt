/*
 * Signals a user-cancelled share, passed to onFailed with cancel set to true.
 */
package works.vlog.module.share

class ShareCancelException: Exception("share cancel")
