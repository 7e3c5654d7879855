// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// one log stream, with the sequence token its next put must carry.
package com.amazonaws.services.logs.model

class LogStream(val logStreamName: String, val uploadSequenceToken: String)
