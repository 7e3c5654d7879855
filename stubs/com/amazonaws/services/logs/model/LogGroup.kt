// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// one log group.
package com.amazonaws.services.logs.model

class LogGroup(val logGroupName: String)
