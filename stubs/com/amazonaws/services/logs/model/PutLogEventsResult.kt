// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// the token for the stream's next put, and which events were refused (null when none).
package com.amazonaws.services.logs.model

class PutLogEventsResult(val nextSequenceToken: String?, val rejectedLogEventsInfo: RejectedLogEventsInfo?)
