/*
 * Builds and holds the current OkHttpClient, set up either with TrustKit certificate pinning or
 * with trust-all TLS, chosen by trustAll. In pinned mode a RetryInterceptor is given
 * downloadSslCommand. That command fetches a certificate through the caller-supplied
 * downloadCertificate, rebuilds the client with refreshCredential, then calls the finish callback
 * it was handed. The client lives in a volatile field that init assigns once and refreshCredential
 * replaces under the object's lock. Callers read it through instance or getInstance.
 */
package com.garmevex.dictate.rules.domain.request

import android.annotation.SuppressLint
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.datatheorem.android.trustkit.pinning.OkHttp3Helper
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.brotli.BrotliInterceptor
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File
import java.net.URL
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.X509TrustManager

class OkHttpClientManager(val baseUrl: String,
                          val staticContentUrl: String,
                          val staticCommonContentUrl: String,
                          private val documentsPath: String,
                          cacheDir: File,
                          private val downloadCertificate: (String, () -> Unit, () -> Unit) -> Unit,
                          trustAll: Boolean = false,
                          interceptor: Interceptor? = null,
                          val s3Endpoint: String = "") {
    /**
     * Written by the synchronized refreshCredential but read without a lock in getInstance, so
     * volatile makes each rebuilt client visible to other threads.
     */
    @Volatile
    private var okHttpClient: OkHttpClient? = null

    init {
        // Logging interceptor, printing long messages in chunks of 1000 characters
        val loggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                // Long messages are printed in slices of at most 1000 characters. For 2500
                // characters, i runs 0..2 and prints 0–1000, 1000–2000 and 2000–2500.
                if (message.length > 1000) {
                    for (i in 0..message.length / 1000) {
                        val start = i * 1000
                        val end = minOf(start + 1000, message.length)
                        println(message.substring(start, end))
                    }
                } else {
                    println(message)
                }
            }
        })

        // The success and failure callbacks of downloadCertificate do the same thing, so the
        // caller's finish runs either way, after any rebuild. The null check skips the rebuild
        // while init has not yet assigned the client.
        val downloadSslCommand = { finish: () -> Unit ->
            // Download the certificate, on completion or failure alike
            downloadCertificate(documentsPath, {
                // Rebuild the client with the refreshed credentials
                if (okHttpClient != null)
                    refreshCredential()
                // Notify to callers
                finish.invoke()
            }, {
                // Rebuild the client with the refreshed credentials
                if (okHttpClient != null)
                    refreshCredential()
                // Notify to callers
                finish.invoke()
            })
        }

        // Builder
        val okHttpClientBuilder = OkHttpClient.Builder()

        // Add custom interceptor
        interceptor?.run {
            // Interceptors run in the order they are added, so the caller's interceptor comes
            // first, ahead of all those added below.
            okHttpClientBuilder.addInterceptor(this)
        }

        if (!trustAll) {
            val url = URL(baseUrl)
            val urlConnection: HttpsURLConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpsURLConnection
            urlConnection.sslSocketFactory = com.datatheorem.android.trustkit.TrustKit.getInstance().getSSLSocketFactory(url.host)
            val staticUrl = URL(staticContentUrl)
            val staticUrlConnection: HttpsURLConnection = FirebasePerfUrlConnection.instrument(staticUrl.openConnection()) as HttpsURLConnection
            staticUrlConnection.sslSocketFactory = com.datatheorem.android.trustkit.TrustKit.getInstance().getSSLSocketFactory(staticUrl.host)
            val staticCommonUrl = URL(staticCommonContentUrl)
            val staticCommonUrlConnection: HttpsURLConnection = FirebasePerfUrlConnection.instrument(staticCommonUrl.openConnection()) as HttpsURLConnection
            staticCommonUrlConnection.sslSocketFactory = com.datatheorem.android.trustkit.TrustKit.getInstance().getSSLSocketFactory(staticCommonUrl.host)
            // The socket factory, trust manager and pinning interceptor come from TrustKit's
            // OkHttp3Helper, and RetryInterceptor is placed before the pinning interceptor. With
            // redirects off, a 3xx response is returned to the caller as is.
            okHttpClientBuilder.sslSocketFactory(OkHttp3Helper.getSSLSocketFactory(), OkHttp3Helper.getTrustManager())
                .addInterceptor(RetryInterceptor(downloadSslCommand))
                .addInterceptor(OkHttp3Helper.getPinningInterceptor())
                .followRedirects(false)
                .followSslRedirects(false)

        } else {
            // Trust all certificates

            // Create the trust manager
            val trustAllCerts = arrayOf<X509TrustManager>(object : X509TrustManager {
                @SuppressLint("TrustAllX509TrustManager")
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                }

                @SuppressLint("TrustAllX509TrustManager")
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                }

                override fun getAcceptedIssuers(): Array<X509Certificate> {
                    return arrayOf()
                }
            })
            // Install the all-trusting trust manager
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustAllCerts, SecureRandom())
            val sslSocketFactory = sslContext.socketFactory

            // Accept every certificate and host name
            okHttpClientBuilder.sslSocketFactory(sslSocketFactory, trustAllCerts[0])
            okHttpClientBuilder.hostnameVerifier {hostname: String?, session: SSLSession? -> true}
        }
        // Logging and Brotli are appended after the TLS-specific interceptors. The cache allows 10
        // * 1024 * 1024 = 10,485,760 bytes in cacheDir. Connect, read, write and whole-call
        // timeouts are each 60 seconds.
        okHttpClient = okHttpClientBuilder.addInterceptor(loggingInterceptor)
            .addInterceptor(BrotliInterceptor)
            .cache(Cache(cacheDir, 10 * 1024 * 1024.toLong()))
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .callTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Rebuilds [okHttpClient] with a fresh pinned SSL configuration, keeping its current
     * [RetryInterceptor]. Does nothing while the client has not been built yet.
     */
    @Synchronized
    private fun refreshCredential() {
        if (this.okHttpClient == null)
            return

        // The RetryInterceptor is read from the old client before the builder's list is pruned, so
        // the same instance is carried over, with downloadSslCommand and any listener set on it.
        val currentInterceptor = this.okHttpClient!!.interceptors.
        firstOrNull { it is RetryInterceptor }
        val newBuilder = this.okHttpClient!!.newBuilder()
        val pinningInterceptor = OkHttp3Helper.getPinningInterceptor()
        // Matching by runtime class removes the installed pinning interceptor, whichever instance
        // it is, while the caller's, logging and Brotli interceptors stay.
        newBuilder.interceptors().removeAll { it is RetryInterceptor || it.javaClass == pinningInterceptor.javaClass }
        val url = URL(baseUrl)
        val urlConnection: HttpsURLConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpsURLConnection
        urlConnection.sslSocketFactory = com.datatheorem.android.trustkit.TrustKit.getInstance().getSSLSocketFactory(url.host)
        val staticUrl = URL(staticContentUrl)
        val staticUrlConnection: HttpsURLConnection = FirebasePerfUrlConnection.instrument(staticUrl.openConnection()) as HttpsURLConnection
        staticUrlConnection.sslSocketFactory = com.datatheorem.android.trustkit.TrustKit.getInstance().getSSLSocketFactory(staticUrl.host)
        // The socket factory and trust manager are fetched again from OkHttp3Helper. The list then
        // becomes caller's interceptor (if any), logging, Brotli, pinning, then the retained
        // RetryInterceptor.
        newBuilder.sslSocketFactory(OkHttp3Helper.getSSLSocketFactory(), OkHttp3Helper.getTrustManager())
            .addInterceptor(pinningInterceptor)
            .followRedirects(false)
            .followSslRedirects(false)
        currentInterceptor?.run {
            newBuilder.addInterceptor(this)
        }
        // A builder from newBuilder shares the old client's connection pool and cache. A caller
        // that stored the previous client keeps using its old setup.
        this.okHttpClient = newBuilder.build()
    }

    /** The client, as most callers read it. */
    val instance: OkHttpClient
        /**
         * Without JvmName this getter would compile to getInstance() and clash with the function
         * below, so Java sees it as instance().
         */
        @JvmName("instance") get() = getInstance()

    /**
     * Returns the client current at call time, so a stored result does not follow later rebuilds.
     * The throw is reached only while okHttpClient is null, and init sets it once it completes.
     */
    fun getInstance(): OkHttpClient {
        if (okHttpClient != null) {
            return okHttpClient!!
        }
        throw NullPointerException("okHttpClient is null and wasn't initialized")
    }
}
