/*
 * An OkHttp interceptor that rewrites each outgoing request's URL so it also carries the app
 * package name and the current time in whole seconds.
 */
package user

import okhttp3.Interceptor
import okhttp3.Response
import works.vlog.application

class UserParamInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // This reads the lateinit global application, so it must be assigned before the first
        // request is made, or the access throws.
        val httpUrl = request.url().newBuilder()
                .addQueryParameter("PkgName", application.packageName)
                .addQueryParameter("TimeStamp", (System.currentTimeMillis() / 1000).toString())
                .build()
        return chain.proceed(request.newBuilder().url(httpUrl).build())
    }
}
