package com.garmevex.dictate.rules.domain.request

/**
 * How an upload of logs to CloudWatch ended (see [AWSLogsManager]).
 */
enum class AWSLogStatus { SUCCESS, FAILED, BUSY, NO_RESOURCE_FOUND, EXPIRED_TOKEN }
