/*
 * Declares DEFAULT_PAGE_LENGTH, a top-level constant of 20 that Java code reaches through
 * UserRequestManagerKt.
 */
@file:JvmName("UserRequestManagerKt")

package works.vlog.net

const val DEFAULT_PAGE_LENGTH = 20
