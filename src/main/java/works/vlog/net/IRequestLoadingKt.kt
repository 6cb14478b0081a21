/*
 * Defines the requestFlag value meaning no request is still pending.
 */
@file:JvmName("IRequestLoadingKt")

package works.vlog.net

const val NONE_REQUEST = 0
