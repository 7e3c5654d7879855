package com.garmevex.dictate.rules.domain.request

/**
 * Error codes of AWS service exceptions that [AWSLogsManager] tells apart.
 */
enum class AmazonServiceExceptionErrorCode(val message: String) { EXPIRED_TOKEN_EXCEPTION("ExpiredTokenException") }
