package app.di2

import android.content.Context
import app.pem.PemFileHelper
import app.util.getFilesDirPath
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.speech.write.R

/**
 * Builds the HTTP client manager. The server comes from one setting: the `server_url` string
 * resource, or the `dictate.server.url` system property when it is set, which then also serves the
 * static content. The S3 endpoint is the `s3_endpoint` string resource, or the `dictate.s3.endpoint`
 * system property when it is set.
 */
class NetworkModule(private val context: Context) {

    fun getClient(): OkHttpClientManager {
        val serverUrl: String? = System.getProperty("dictate.server.url")
        val baseUrl = serverUrl ?: context.getString(R.string.server_url)
        val staticContentUrl = serverUrl ?: "https://static-content.example"
        // Plain http has no certificate to pin.
        return OkHttpClientManager(
            baseUrl, staticContentUrl, staticContentUrl,
            getFilesDirPath(context), context.cacheDir,
            PemFileHelper::downloadPem,
            trustAll = baseUrl.startsWith("http:"),
            s3Endpoint = System.getProperty("dictate.s3.endpoint") ?: context.getString(R.string.s3_endpoint)
        )
    }
}
