@file:JvmName("ResourceKt")

package works.vlog

import android.content.res.Resources

/**
 * The application's resources, like Globle's resource. It lives in a file of its own because its
 * JVM getter getResource() would clash with resource's getter in GlobleKt.
 */
val Resource: Resources
    get() = application.resources

/**
 * The application's resources as a function; renamed on the JVM, where Resource's getter already
 * takes the name getResource.
 */
@JvmName("obtainResource")
fun getResource(): Resources = application.resources
