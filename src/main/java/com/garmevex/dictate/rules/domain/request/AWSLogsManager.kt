/*
 * Uploads WhisperLog entries to CloudWatch Logs, in the fixed group "MobileLog-Dev" and one stream
 * per user, and creates the group or stream when the service reports them missing. send gets
 * credentials through the caller's checkCredential callback and builds the shared client when none
 * exists. It then tries a direct upload, and the resulting status decides the next step: look up
 * or create the group, look up or create the stream, refresh credentials and retry, or report to
 * the caller. uploadLogs formats and time-sorts the events, claims each log's hash in a shared
 * list so overlapping calls skip logs already in flight, and retries itself when the service
 * expects a different sequence token. The client, the last sequence token and the claimed hashes
 * are singleton state shared by every call.
 */
package com.garmevex.dictate.rules.domain.request

import com.amazonaws.AmazonClientException
import com.amazonaws.AmazonServiceException
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.logs.AmazonCloudWatchLogsClient
import com.amazonaws.services.logs.model.CreateLogGroupRequest
import com.amazonaws.services.logs.model.CreateLogStreamRequest
import com.amazonaws.services.logs.model.DescribeLogGroupsRequest
import com.amazonaws.services.logs.model.DescribeLogGroupsResult
import com.amazonaws.services.logs.model.DescribeLogStreamsRequest
import com.amazonaws.services.logs.model.DescribeLogStreamsResult
import com.amazonaws.services.logs.model.InputLogEvent
import com.amazonaws.services.logs.model.InvalidSequenceTokenException
import com.amazonaws.services.logs.model.PutLogEventsRequest
import com.amazonaws.services.logs.model.PutLogEventsResult
import com.amazonaws.services.logs.model.ResourceNotFoundException
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.WhisperLog

object AWSLogsManager {

    /**
     * Built lazily in send, and shut down and set to null after an expired token or once a final
     * status is reported, so the next send builds a fresh one.
     */
    private var awsCloudWatchClient: AmazonCloudWatchLogsClient? = null
    /**
     * Last sequence token learned from the service; while it is empty the put request carries no
     * token.
     */
    private var oldSequenceToken = ""
    /**
     * Hashes of logs currently being uploaded; two logs with equal hashCode count as the same log.
     */
    private val logHashesUploading = arrayListOf<Int>()

    private fun uploadLogs(
            client: AmazonCloudWatchLogsClient, logs: List<WhisperLog>,
            logGroupName: String, logStreamName: String,
            sequenceToken: String,
            completed: (AWSLogStatus) -> Unit
    ) {
        val logHashes = logs.map { it.hashCode() }
        val removeLogHashes = arrayListOf<Int>()
        val claimedLogHashes = arrayListOf<Int>()
        // Claims free hashes; e.g. for logs A and B where A's hash is already listed, A is skipped
        // and only B is claimed and sent.
        logHashes.forEach {
            if (logHashesUploading.contains(it)) {
                removeLogHashes.add(it)
            } else {
                logHashesUploading.add(it)
                claimedLogHashes.add(it)
            }
        }

        // Releases only the hashes this call claimed, leaving claims held by other calls in place.
        val removeLogUploadingHashes: () -> Unit = {
            claimedLogHashes.forEach {
                if (logHashesUploading.contains(it)) {
                    logHashesUploading.remove(it)
                }
            }
        }

        val validLogs = logs.filter { !removeLogHashes.contains(it.hashCode()) }
        // Every log is already being uploaded elsewhere, so nothing is sent.
        if (validLogs.isEmpty()) {
            return completed(AWSLogStatus.BUSY)
        }

        val events = arrayListOf<InputLogEvent>()
        validLogs.forEach {
            val event = InputLogEvent()
            // A taskId of -1 or lower adds no prefix; taskId 7, uuid "u1" and description "x" give
            // "[TaskId: 7] [u1] x".
            val msgPrefix = if (it.taskId <= -1) "" else "[TaskId: ${it.taskId}] "
            event.message = if (it.uuid.isEmpty()) {
                "$msgPrefix${it.description}"
            } else {
                "$msgPrefix[${it.uuid}] ${it.description}"
            }

            event.timestamp = it.date?.time
            events.add(event)
        }
        // PutLogEvents expects a batch in chronological order.
        val sortedEvents = events.sortedBy { it.timestamp }

        val putLogRequest = PutLogEventsRequest(logGroupName, logStreamName, sortedEvents)
        if (sequenceToken.isNotEmpty()) {
            putLogRequest.sequenceToken = sequenceToken
        }

        var result: PutLogEventsResult? = null
        try {
            result = client.putLogEvents(putLogRequest)
        } catch (e: InvalidSequenceTokenException) {
            // Claims are released first so the recursive call can claim the same logs again with
            // the expected token.
            removeLogUploadingHashes()
            oldSequenceToken = e.expectedSequenceToken
            uploadLogs(client, logs, logGroupName, logStreamName, oldSequenceToken, completed)
            return
        } catch (e: ResourceNotFoundException) {
            removeLogUploadingHashes()
            return completed(AWSLogStatus.NO_RESOURCE_FOUND)
        } catch (e: AmazonServiceException) {
            // Other service errors fall through with result still null and end as FAILED.
            if (e.errorCode == AmazonServiceExceptionErrorCode.EXPIRED_TOKEN_EXCEPTION.message) {
                removeLogUploadingHashes()
                return completed(AWSLogStatus.EXPIRED_TOKEN)
            }
        } catch (e: AmazonClientException) {
            // do nothing.
        }

        // Claims are released before any status is reported, on success and on failure.
        removeLogUploadingHashes()
        if (result == null) {
            return completed(AWSLogStatus.FAILED)
        }
        // Any rejected event fails the whole batch, and the stored token is left unchanged.
        if (result.rejectedLogEventsInfo != null) {
            return completed(AWSLogStatus.FAILED)
        }
        result.nextSequenceToken?.let { oldSequenceToken = it }

        completed(AWSLogStatus.SUCCESS)
    }

    fun send(
            userId: Int, whispers: List<WhisperLog>,
            checkCredential: (Boolean, (Credential) -> Unit) -> Unit,
            completed: (AWSLogStatus) -> Unit
    ) {
        // Credentials are read here only to build a missing client; an existing client keeps its
        // own.
        checkCredential(false) {
            if (awsCloudWatchClient == null) {
                val credentials = BasicSessionCredentials(
                        it.accessKeyId, it.secretAccessKey, it.sessionToken)

                awsCloudWatchClient = AmazonCloudWatchLogsClient(credentials)
                awsCloudWatchClient?.setRegion(Region.getRegion(Regions.EU_WEST_1))
            }

            val logGroupName = "MobileLog-Dev"
            // Each user writes to its own stream, keyed by userId.
            val logStreamName = "Upload-$userId"

            // send log directly when the log group and log stream already exist.
            var directUploadLogsCompleted: (AWSLogStatus) -> Unit = { }

            // Searches by name prefix and then matches the exact name; on a match it uploads with
            // the caller's completed, so statuses from this path are not rerouted.
            val describeLogStreams = { groupName: String, streamName: String ->
                val describeStreamRequest = DescribeLogStreamsRequest()
                describeStreamRequest.logGroupName = groupName
                describeStreamRequest.logStreamNamePrefix = streamName

                var describeLogStreamsResult: DescribeLogStreamsResult? = null
                try {
                    describeLogStreamsResult = awsCloudWatchClient?.describeLogStreams(describeStreamRequest)
                } catch (e: AmazonClientException) {
                    // do nothing.
                }

                var foundStream = false
                describeLogStreamsResult?.logStreams?.find { it.logStreamName == streamName }?.let {
                    // Keeps the stored token when the stream reports none.
                    oldSequenceToken = if (it.uploadSequenceToken.isNullOrEmpty()) {
                        oldSequenceToken
                    } else {
                        it.uploadSequenceToken
                    }

                    awsCloudWatchClient?.let { client ->
                        uploadLogs(client, whispers, groupName, streamName, oldSequenceToken,
                                completed)
                        // Only set when a client exists; otherwise the code below tries to create
                        // the stream.
                        foundStream = true
                    }
                }

                if (!foundStream) {
                    // create a new Log stream
                    val createLogStreamRequest = CreateLogStreamRequest()
                    createLogStreamRequest.logGroupName = groupName
                    createLogStreamRequest.logStreamName = streamName

                    // A failing createLogStream, including for a stream that already exists, ends
                    // the send as FAILED without uploading.
                    try {
                        awsCloudWatchClient?.let { client ->
                            client.createLogStream(createLogStreamRequest)
                            uploadLogs(client, whispers, groupName, streamName, oldSequenceToken,
                                    completed)
                        }
                    } catch (e: AmazonClientException) {
                        e.printStackTrace()
                        completed(AWSLogStatus.FAILED)
                    }
                }
            }

            // A new group has no streams, so describeLogStreams goes on to create the stream and
            // upload.
            val createLogGroup = { groupName: String, streamName: String ->
                val logGroupRequest = CreateLogGroupRequest()
                logGroupRequest.logGroupName = groupName

                try {
                    awsCloudWatchClient?.createLogGroup(logGroupRequest)
                    describeLogStreams(groupName, streamName)
                } catch (e: AmazonClientException) {
                    completed(AWSLogStatus.FAILED)
                }
            }

            // Routes the direct upload's status: a missing resource triggers setup, an expired
            // token triggers a credential refresh, and any other status is final.
            directUploadLogsCompleted = {
                when (it) {
                    AWSLogStatus.NO_RESOURCE_FOUND -> {
                        val describeGroupRequest = DescribeLogGroupsRequest()
                        describeGroupRequest.logGroupNamePrefix = logGroupName

                        var describeLogGroupsResult: DescribeLogGroupsResult? = null
                        try {
                            // If this throws, FAILED is reported and describeLogGroupsResult stays
                            // null, so no setup follows.
                            describeLogGroupsResult = awsCloudWatchClient?.describeLogGroups(describeGroupRequest)
                        } catch (e: AmazonClientException) {
                            completed(AWSLogStatus.FAILED)
                        }

                        describeLogGroupsResult?.let { result ->
                            if (result.logGroups.isEmpty()) {
                                // No group matched the prefix, so the group is created before the
                                // stream.
                                createLogGroup(logGroupName, logStreamName)
                            } else {
                                describeLogStreams(logGroupName, logStreamName)
                            }
                        }
                    }

                    AWSLogStatus.EXPIRED_TOKEN -> {
                        awsCloudWatchClient?.shutdown()
                        awsCloudWatchClient = null

                        // Passes true, unlike the first call, and rebuilds the client from the
                        // returned credentials.
                        checkCredential(true) { cre ->
                            awsCloudWatchClient?.shutdown()

                            val credentials = BasicSessionCredentials(
                                    cre.accessKeyId, cre.secretAccessKey, cre.sessionToken)

                            awsCloudWatchClient = AmazonCloudWatchLogsClient(credentials)
                            awsCloudWatchClient?.setRegion(Region.getRegion(Regions.EU_WEST_1))

                            // The token is cleared for the new client, and the retry again reports
                            // to directUploadLogsCompleted, so a repeated expired token refreshes
                            // again.
                            oldSequenceToken = ""
                            awsCloudWatchClient?.let {
                                uploadLogs(it, whispers, logGroupName, logStreamName, oldSequenceToken,
                                        directUploadLogsCompleted)
                            }
                        }
                    }

                    else -> {
                        // SUCCESS, FAILED and BUSY all drop the client before reporting to the
                        // caller.
                        awsCloudWatchClient?.shutdown()
                        awsCloudWatchClient = null
                        completed(it)
                    }
                }
            }

            // The first attempt uses the stored token and relies on the router above for any
            // missing setup.
            awsCloudWatchClient?.let { client ->
                uploadLogs(client, whispers, logGroupName, logStreamName, oldSequenceToken,
                        directUploadLogsCompleted)
            }
        }
    }
}
