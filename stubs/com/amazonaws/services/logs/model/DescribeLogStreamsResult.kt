// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// the log streams found, by name.
package com.amazonaws.services.logs.model

class DescribeLogStreamsResult(val logStreams: List<LogStream>)
