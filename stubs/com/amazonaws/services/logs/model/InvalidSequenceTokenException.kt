// Stand-in for aws-android-sdk-logs (com.amazonaws.services.logs), which no registry here serves:
// a put carried a token other than the one the stream expects, which it names.
package com.amazonaws.services.logs.model

import com.amazonaws.AmazonServiceException

class InvalidSequenceTokenException(message: String, val expectedSequenceToken: String) :
    AmazonServiceException(message) {
    init {
        errorCode = "InvalidSequenceTokenException"
        statusCode = 400
    }
}
