/*
 * Builds Retrofit clients for the playlist, video, login and certificate-configured endpoints,
 * each decoding responses through DecodeConverterFactory. Most getters pick a base URL, pass it
 * through server() for an optional host override, and attach an OkHttpClient that carries
 * UserParamInterceptor. The user and Rx getters share instances through a map of weak references
 * keyed by base URL. An "rx" suffix on the key keeps Rx-enabled instances apart from plain ones.
 * The video, custom and certificate getters build a new instance on every call. All state lives in
 * the companion object, so no setup call is needed first.
 */
package unnamed

import cloudconfig.ssl.CertDecoder
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import user.UserParamInterceptor
import works.vlog.application

class RetrofitManager
{
    companion object
    {
        // Builds a new instance on each call and is the only getter that sets 30-second connect,
        // read and write timeouts; with no call adapter, its services return plain Call objects.
        @JvmStatic fun getVideoRetrofit(): Retrofit {
            val base = server(if (isDebug()) TEST_PLAYLIST_BASE else PLAYLIST_BASE)
            return OkHttpClient.Builder()
                    .addInterceptor(UserParamInterceptor())
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS).let {
                        Retrofit.Builder()
                                .baseUrl(base)
                                .addConverterFactory(DecodeConverterFactory.create())
                                .client(it.build())
                                .build()
                    }
        }

        // The base is used exactly as given and skips server(); with no client set, Retrofit makes
        // its own default OkHttpClient, so UserParamInterceptor is not applied.
        @JvmStatic fun getCustomRetrofit(base: String): Retrofit {
            return Retrofit.Builder()
                    .baseUrl(base)
                    .addConverterFactory(DecodeConverterFactory.create())
                    .build()
        }

        @JvmStatic fun getUserRetrofit(): Retrofit {
            val base = server(if (isDebug()) TEST_LOGIN_BASE else NEW_LOGIN_BASE)
            // Cached under the bare login base, while getUserRxRetrofit caches the same base under
            // base plus "rx", so the plain and Rx instances never replace each other.
            return getRetrofitWithCache(base) {
                OkHttpClient.Builder().apply {
                    addInterceptor(UserParamInterceptor())
                }.let {
                    Retrofit.Builder()
                            .baseUrl(base)
                            .addConverterFactory(DecodeConverterFactory.create())
                            .client(it.build())
                            .build()
                }
            }
        }

        // Keys are base URLs, some with an "rx" suffix; values are weak, so an entry may exist
        // while its Retrofit is already gone.
        private val retrofitCache = HashMap<String,WeakReference<Retrofit>>()

        fun getPlayListRxRetrofit(): Retrofit {
            val base = server(if (isDebug()) TEST_PLAYLIST_BASE else PLAYLIST_BASE)
            // PLAYLIST_BASE and VIDEO_BASE hold the same string, so this getter and
            // getVideoUploadRxRetrofit share one key; whichever runs first builds the instance the
            // other gets back, and both configure it alike.
            return getRetrofitWithCache(base + "rx") {
                OkHttpClient.Builder().apply {
                    addInterceptor(UserParamInterceptor())
                }.let {
                    Retrofit.Builder()
                            .baseUrl(base)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(DecodeConverterFactory.create())
                            .client(it.build())
                            .build()
                }
            }
        }

        fun getVideoUploadRxRetrofit(): Retrofit {
            val base = server(if (isDebug()) TEST_VIDEO_BASE else VIDEO_BASE)
            return getRetrofitWithCache(base + "rx") {
                OkHttpClient.Builder().apply {
                    addInterceptor(UserParamInterceptor())
                }.let {
                    Retrofit.Builder()
                            .baseUrl(base)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(DecodeConverterFactory.create())
                            .client(it.build())
                            .build()
                }
            }
        }

        fun getUserRxRetrofit(): Retrofit {
            val base = server(if (isDebug()) TEST_LOGIN_BASE else NEW_LOGIN_BASE)
            return getRetrofitWithCache(base + "rx")
            {
                OkHttpClient.Builder().apply {
                    addInterceptor(UserParamInterceptor())
                }.let {
                    Retrofit.Builder()
                            .baseUrl(base)
                            .addConverterFactory(DecodeConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(it.build())
                            .build()
                }
            }
        }

        // Instances are held weakly, so a collected one is rebuilt on the next request.
        private fun getRetrofitWithCache(base: String, generator: () -> Retrofit): Retrofit {
            // Null both when the key was never stored and when its referent has been collected.
            var re = getCacheRetrofit(base)
            if (null == re) {
                re = generator()
                // Overwrites any stale entry whose referent was collected.
                retrofitCache.put(base, WeakReference(re))
            }
            // The strong local reference keeps the new instance alive until the caller holds it.
            return re
        }

        private fun getCacheRetrofit(base: String): Retrofit? = retrofitCache[base]?.get()

        // setCertificate has to change the builder before build(), because an OkHttpClient cannot
        // be reconfigured afterwards; BASE_URL skips server(), so vlog.server does not redirect
        // this client, and nothing here is cached.
        @JvmStatic fun getTclSSlRetrofit(): Retrofit {
            val clientBuilder = OkHttpClient.Builder()
            CertDecoder.setCertificate(application, clientBuilder)
            return Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(DecodeConverterFactory.create())
                    .client(clientBuilder.build())
                    .build()
        }

        // The setting "vlog.server" (a system property such as http://127.0.0.1:8080) replaces the
        // scheme and host of every base; unset, the bases apply as written.
        private fun server(base: String): String =
                System.getProperty("vlog.server")?.let { base.replaceFirst(Regex("^https://[^/]+"), it) } ?: base

        // Returns false, so each getter's conditional selects the non-test constant.
        private fun isDebug(): Boolean = false

        private val BASE_URL = "https://sec.cloud-one.example/clip/api/"
        private const val NEW_LOGIN_BASE = "https://api-0.clip-host.example/clip_api/v1.0/"
        private val VIDEO_BASE = "https://api-1.clip-host.example/playlist/api/v1/"
        private const val TEST_LOGIN_BASE = "https://test-api-0.clip-host.example/clip_api/v1.0/"
        private const val PLAYLIST_BASE = "https://api-1.clip-host.example/playlist/api/v1/"
        private const val TEST_PLAYLIST_BASE = "https://test-api-1.clip-host.example/playlist/api/v1/"
        // Holds the same string as TEST_PLAYLIST_BASE.
        private const val TEST_VIDEO_BASE = "https://test-api-1.clip-host.example/playlist/api/v1/"
    }


}
