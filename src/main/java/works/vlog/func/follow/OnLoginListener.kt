/*
 * Single callback for being told that a user has logged in.
 */
package works.vlog.func.follow

interface OnLoginListener {
    fun onLogin()
}
