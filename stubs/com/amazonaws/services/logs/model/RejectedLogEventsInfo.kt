// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// the events of a put that were refused: those up to tooOldLogEventEndIndex (exclusive) were too
// old or had no time, those from tooNewLogEventStartIndex on were too far in the future.
package com.amazonaws.services.logs.model

class RejectedLogEventsInfo(val tooOldLogEventEndIndex: Int?, val tooNewLogEventStartIndex: Int?)
