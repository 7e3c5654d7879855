// Stand-in for aws-android-sdk-logs' AmazonCloudWatchLogsClient (com.amazonaws.services.logs), which
// no registry here serves: a CloudWatch Logs service kept in this process's memory, one per region,
// so it outlives the clients (the app makes a new client for most sends). It holds log groups,
// their streams and each stream's events and sequence token: a put must carry the stream's current
// token (a new stream has one from the start) and gets the next; events without a time, older than
// 14 days or more than 2 hours ahead are refused and reported. Members are those the app calls, and
// messages(), which reads back what a stream holds (for tests and the start command).
package com.amazonaws.services.logs

import com.amazonaws.AmazonClientException
import com.amazonaws.AmazonServiceException
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.logs.model.CreateLogGroupRequest
import com.amazonaws.services.logs.model.CreateLogStreamRequest
import com.amazonaws.services.logs.model.DescribeLogGroupsRequest
import com.amazonaws.services.logs.model.DescribeLogGroupsResult
import com.amazonaws.services.logs.model.DescribeLogStreamsRequest
import com.amazonaws.services.logs.model.DescribeLogStreamsResult
import com.amazonaws.services.logs.model.InvalidSequenceTokenException
import com.amazonaws.services.logs.model.LogGroup
import com.amazonaws.services.logs.model.LogStream
import com.amazonaws.services.logs.model.PutLogEventsRequest
import com.amazonaws.services.logs.model.PutLogEventsResult
import com.amazonaws.services.logs.model.RejectedLogEventsInfo
import com.amazonaws.services.logs.model.ResourceNotFoundException
import java.util.TreeMap

class AmazonCloudWatchLogsClient(private val credentials: AWSCredentials) {
    private var region: String = "us-east-1"
    private var shutDown = false

    fun setRegion(region: Region) {
        this.region = region.name
    }

    fun shutdown() {
        shutDown = true
    }

    fun createLogGroup(request: CreateLogGroupRequest) = service { groups ->
        val name = required(request.logGroupName, "logGroupName")
        if (name in groups) throw serviceError("ResourceAlreadyExistsException", "log group $name exists")
        groups[name] = TreeMap()
    }

    fun createLogStream(request: CreateLogStreamRequest) = service { groups ->
        val streams = group(groups, request.logGroupName)
        val name = required(request.logStreamName, "logStreamName")
        if (name in streams) throw serviceError("ResourceAlreadyExistsException", "log stream $name exists")
        streams[name] = Stream()
    }

    fun describeLogGroups(request: DescribeLogGroupsRequest): DescribeLogGroupsResult = service { groups ->
        val prefix = request.logGroupNamePrefix.orEmpty()
        DescribeLogGroupsResult(groups.keys.filter { it.startsWith(prefix) }.map { LogGroup(it) })
    }

    fun describeLogStreams(request: DescribeLogStreamsRequest): DescribeLogStreamsResult = service { groups ->
        val prefix = request.logStreamNamePrefix.orEmpty()
        DescribeLogStreamsResult(group(groups, request.logGroupName)
            .filterKeys { it.startsWith(prefix) }
            .map { (name, stream) -> LogStream(name, stream.token()) })
    }

    fun putLogEvents(request: PutLogEventsRequest): PutLogEventsResult = service { groups ->
        val stream = group(groups, request.logGroupName)[request.logStreamName]
            ?: throw ResourceNotFoundException("log stream ${request.logStreamName} does not exist")
        if (request.sequenceToken != stream.token()) {
            throw InvalidSequenceTokenException("the given sequenceToken is invalid", stream.token())
        }
        val times = request.logEvents.map { it.timestamp }
        if (times.zipWithNext().any { (a, b) -> a != null && b != null && b < a }) {
            throw serviceError("InvalidParameterException", "log events are not in chronological order")
        }
        val now = System.currentTimeMillis()
        var tooOldEnd: Int? = null
        var tooNewStart: Int? = null
        request.logEvents.forEachIndexed { i, event ->
            val t = event.timestamp
            when {
                t == null || t < now - MAX_AGE_MS -> tooOldEnd = i + 1
                t > now + MAX_AHEAD_MS -> if (tooNewStart == null) tooNewStart = i
                else -> stream.events.add(Event(t, event.message.orEmpty(), now))
            }
        }
        stream.sequence++
        val rejected = if (tooOldEnd != null || tooNewStart != null) RejectedLogEventsInfo(tooOldEnd, tooNewStart) else null
        PutLogEventsResult(stream.token(), rejected)
    }

    private fun <T> service(block: (MutableMap<String, MutableMap<String, Stream>>) -> T): T {
        if (shutDown) throw AmazonClientException("the client has been shut down")
        if (credentials.awsAccessKeyId.isNullOrEmpty() || credentials.awsSecretKey.isNullOrEmpty()) {
            throw serviceError("UnrecognizedClientException", "the security token included in the request is invalid")
        }
        val groups = synchronized(regions) { regions.getOrPut(region) { TreeMap() } }
        return synchronized(groups) { block(groups) }
    }

    private fun group(groups: Map<String, MutableMap<String, Stream>>, name: String?): MutableMap<String, Stream> =
        groups[required(name, "logGroupName")] ?: throw ResourceNotFoundException("log group $name does not exist")

    private fun required(value: String?, field: String): String =
        if (value.isNullOrEmpty()) throw serviceError("InvalidParameterException", "$field is required") else value

    private fun serviceError(code: String, message: String) = AmazonServiceException(message).apply {
        errorCode = code
        statusCode = 400
    }

    internal class Event(val timestamp: Long, val message: String, val ingestionTime: Long)

    internal class Stream {
        var sequence = 1L
        val events = mutableListOf<Event>()
        fun token(): String = sequence.toString().padStart(20, '0')
    }

    companion object {
        private const val MAX_AGE_MS = 14L * 24 * 60 * 60 * 1000
        private const val MAX_AHEAD_MS = 2L * 60 * 60 * 1000

        /** region -> log group -> log stream. */
        internal val regions = HashMap<String, MutableMap<String, MutableMap<String, Stream>>>()

        /** The messages of the stream's events, oldest first; empty when there is no such stream. */
        @JvmStatic
        fun messages(region: String, logGroupName: String, logStreamName: String): List<String> {
            val groups = synchronized(regions) { regions[region] } ?: return emptyList()
            return synchronized(groups) { groups[logGroupName]?.get(logStreamName)?.events?.map { it.message } } ?: emptyList()
        }
    }
}
