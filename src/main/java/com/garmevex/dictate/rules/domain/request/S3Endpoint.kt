package com.garmevex.dictate.rules.domain.request

import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions

/**
 * Points the client at the S3 endpoint setting ([OkHttpClientManager.s3Endpoint]). Empty, the
 * shipped value, keeps the SDK's own AWS endpoint for the client's region; any other address is
 * used with path-style access, as S3-compatible servers expect.
 */
fun AmazonS3Client.useS3Endpoint(endpoint: String): AmazonS3Client {
    if (endpoint.isNotEmpty()) {
        setEndpoint(endpoint)
        setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
    }
    return this
}
