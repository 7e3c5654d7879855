/*
 * An OkHttp interceptor that retries requests to the user-settings, auth-token and logout paths
 * until it gets a usable response, pausing 5 s between tries. Other paths get one attempt. A TLS
 * handshake failure caused by a CertificateException hands a re-send block to the caller's
 * updateCertificate function instead. A RetryListener, when set, hears about each delayed retry.
 */
package com.garmevex.dictate.rules.domain.request.helper

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import java.security.cert.CertificateException
import javax.net.ssl.SSLHandshakeException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * updateCertificate receives a block that re-proceeds the request, so that function decides
 * whether and when the re-send happens.
 */
class RetryInterceptor constructor(private val updateCertificate: ((() -> Unit) -> Unit)) : Interceptor {
    // Requests to these endpoints are retried until a usable response arrives
    private val possibleEndpoints = arrayOf(Endpoint.USER_SETTINGS.address, Endpoint.AUTH.address, Endpoint.LOGOUT.address)
    private var tryCount = 0
    private var response: Response? = null
    var retryListener: RetryListener? = null
        private set

    fun setRetryListener(listener: RetryListener?) {
        retryListener = listener
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var tryCount = 0
        var response: Response? = null
        // Only the URI path is compared, so query parameters never affect whether a request is
        // retried.
        if (request.url.toUri().path in possibleEndpoints) {
            // Per-call state is cleared so each retried request starts from its own first attempt.
            response = null
            tryCount = 0
            try {
                response = chain.proceed(request)
            } catch (e: SSLHandshakeException) {
                LoggerDelegate.emitter?.invoke(e)
                // Other handshake failures leave response null, which forces the loop below to
                // run.
                if (e.cause is CertificateException) {
                    updateCertificate {
                        response = chain.proceed(request)
                    }
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                response = null
            }
            // A null response keeps the loop going. Non-null failures stop once tryCount reaches
            // 4, and 400 or 401 stop it at once. Example: with constant 503s the loop makes four
            // more calls, sleeping before tries 2 to 4.
            while (response == null || (!response!!.isSuccessful && response!!.code != 401 && response!!.code != 400 && tryCount < 4)) {
                try {
                    if (tryCount != 0) {
                        // waitingNetwork fires before the pause and notifyRetry after it, carrying
                        // the number of tries made so far in this loop.
                        retryListener?.waitingNetwork()
                        Thread.sleep(5000L)
                        retryListener?.notifyRetry(tryCount)
                    }
                    tryCount++
                    response = chain.proceed(request)
                } catch (e: SSLHandshakeException) {
                    if (e.cause is CertificateException) {
                        updateCertificate {
                            response = chain.proceed(request)
                        }
                    }
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                    // Earlier failures keep the previous response and loop again. Only a failure
                    // once tryCount has reached 4 escapes.
                    if (tryCount >= 4) {
                        throw e
                    }
                }
            }
            // Reaching the fourth try, even with a successful response, triggers one more delayed
            // call whose result is the one returned.
            if (tryCount >= 4) {
                retryListener?.waitingNetwork()
                Thread.sleep(5000L)
                retryListener?.notifyRetry(tryCount)
                response = chain.proceed(request)
            }
            return response ?: throw IllegalStateException("Response is null")
        } else {
            try {
                response = chain.proceed(request)
                return response ?: throw IllegalStateException("Response is null")
            } catch (e: SSLHandshakeException) {
                if (e.cause is CertificateException) {
                    var isUpdatingCertificateTaskCompleted = false
                    var updateCertificateAttemptCount = 0
                    // Repeats updateCertificate until the re-send block completes. Non-handshake
                    // failures are counted with a 5 s pause, and the fifth is rethrown. A
                    // certificate-caused handshake failure is rethrown at once; other handshake
                    // failures loop again uncounted.
                    do {
                        try {
                            updateCertificate {
                                response = chain.proceed(request)
                                // Set as soon as proceed returns, before the null check, so the
                                // do-while stops even if that check throws.
                                isUpdatingCertificateTaskCompleted = true
                                if (response == null) {
                                    throw IllegalStateException("Response is null")
                                }
                            }
                        } catch (certificateUpdateException: Exception) {
                            if (certificateUpdateException is SSLHandshakeException) {
                                if (certificateUpdateException.cause is CertificateException) {
                                    throw certificateUpdateException
                                }
                            } else {
                                updateCertificateAttemptCount++
                                if (updateCertificateAttemptCount >= 5) {
                                    isUpdatingCertificateTaskCompleted = true
                                    throw certificateUpdateException
                                }
                                Thread.sleep(5000L)
                            }
                        }
                    } while (!isUpdatingCertificateTaskCompleted)
                } else {
                    response = chain.proceed(request)
                }
                return response ?: throw IllegalStateException("Response is null")
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                response = chain.proceed(request)
                return response ?: throw IllegalStateException("Response is null")
            }
        }
    }
}
