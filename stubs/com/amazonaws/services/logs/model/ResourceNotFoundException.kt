// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// the log group or stream named does not exist.
package com.amazonaws.services.logs.model

import com.amazonaws.AmazonServiceException

class ResourceNotFoundException(message: String) : AmazonServiceException(message) {
    init {
        errorCode = "ResourceNotFoundException"
        statusCode = 400
    }
}
