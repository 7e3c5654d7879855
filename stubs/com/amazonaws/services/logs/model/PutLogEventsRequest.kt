// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// a batch of events for one stream, in time order, with the stream's current sequence token.
package com.amazonaws.services.logs.model

class PutLogEventsRequest(
    val logGroupName: String,
    val logStreamName: String,
    val logEvents: List<InputLogEvent>,
) {
    var sequenceToken: String? = null
}
