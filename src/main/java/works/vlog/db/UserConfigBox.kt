/*
 * Holds the UserConfig box but defines no operations over it.
 */
package works.vlog.db

import io.objectbox.Box

class UserConfigBox(private val originBox: Box<UserConfig>)
