/*
 * Records 16-bit mono microphone audio into a file for a set number of seconds and publishes a
 * smoothed loudness level while doing so. startRecording opens the output file, sets up the
 * AudioRecord and starts a background thread running runRecordingLoop. That loop reads chunks,
 * writes them out, counts down the byte budget and updates levelDb. stopRecording can be called
 * from outside or from that thread: it clears the recording flag, interrupts the thread, closes
 * the file and posts onStopped through mainExecutor. directory must be set before startRecording.
 */
package audio

import android.media.AudioRecord
import app.util.StorageInfo
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.rules.helper.nameOfLayer
import taskexecutor.TaskPoster
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.sqrt

class AudioRecorder(private val callback: RecordingCallback) {

    private var phase: Int = 1
    /**
     * Target folder for the output file. While it is empty, openFile logs an error and opens
     * nothing, and reset empties it.
     */
    var directory: String = ""
    private var audioRecord: AudioRecord? = null
    /**
     * Set only by initAudioRecord. It keeps its value until another successful init and feeds the
     * byte budget in startRecording.
     */
    var sampleRate: Int = 0
        private set
    val isRecording: Boolean
        get() = recording
    /**
     * One Runnable shared by every thread that startRecording creates, so each session runs the
     * same loop.
     */
    private val readerLoop = Thread { runRecordingLoop() }
    private var smoothedLevel: Float = 0f
    /**
     * Applies a transform to smoothedLevel, stores the result and returns it. The loop passes a
     * LevelSmoother, so the stored value becomes a running average of mean squares.
     */
    private val levelUpdater: ((Function1<Float, Float>) -> Float) = { transform ->
        smoothedLevel = transform(smoothedLevel)
        smoothedLevel
    }
    private var levelDb: Float = 0f
    /**
     * Divides the decibel magnitude by 80, so -40 dB gives 0.5. Silence, whose log is negative
     * infinity, reads as 0.
     */
    val level: Float
        get() = if (levelDb == Float.NEGATIVE_INFINITY) 0f else abs(levelDb) / 80f

    private var energy: Float = 0f
    var mainExecutor: TaskPoster? = null
    private var audioBytes: ByteArray? = null
    private var recorderThread: Thread? = null
    private var sampleBuffer: ShortArray? = null
    private var bufferSize: Int = 0
    var filePath: String = ""
        private set
    private var recording: Boolean = false
    private var fileWriter: java.io.OutputStream? = null
    /**
     * Bytes still to be written before the recording ends by itself. The loop subtracts each
     * read's count from it.
     */
    private var bytesRemaining: Int = 0

    // Tries each sample rate in turn until an AudioRecord can be created
    private fun initAudioRecord() {
        // An existing AudioRecord is reused with its earlier rate and bufferSize, so
        // releaseAudioRecord must run first for the rates to be probed again.
        if (audioRecord != null) return
        var fallbackRates = arrayOf(48000, 48000, 8000)
        var failureAttempt = 0
        do {
            failureAttempt++
            try {
                // Uses the smallest buffer the platform accepts for this rate with mono, 16-bit
                // PCM input.
                bufferSize =
                    AudioRecord.getMinBufferSize(fallbackRates.get(failureAttempt - 1), 16, 2)
                audioRecord = AudioRecord(
                    1,
                    fallbackRates.get(failureAttempt - 1),
                    16,
                    2,
                    bufferSize
                )
                // The rate is stored only after construction succeeds, so a failed attempt leaves
                // sampleRate untouched.
                sampleRate = fallbackRates.get(failureAttempt - 1)
                return
            } catch (e: Exception) {
                // A zero bufferSize makes the reader loop stop the recording.
                bufferSize = 0
                LoggerDelegate.emitter?.invoke(e)
            }
        } while (failureAttempt < 3)
    }

    /**
     * Creates the directory if needed and opens a buffered stream for the file named from layer
     * and date. Every error is logged and swallowed, so startRecording carries on even when no
     * file was opened.
     */
    private fun openFile(layer: Int, date: String) {
        try {
            if (directory.length <= 0) {
                throw IllegalArgumentException("Directory is empty on Recorder Wrapper")
            }
            if (date.length <= 0) {
                throw IllegalArgumentException("Date is empty")
            }
            var dir = File(directory)
            try {
                dir.mkdirs()
            } catch (ex: Exception) {
                LoggerDelegate.emitter?.invoke(ex)
            }
            var fileHandle = File(dir, nameOfLayer(layer, date))
            filePath = fileHandle.path
            fileWriter = fileHandle.outputStream().buffered()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Clears only the flag and the paths. It neither stops the reader thread nor releases the
     * AudioRecord.
     */
    fun reset() {
        recording = false
        filePath = ""
        directory = ""
    }

    fun releaseAudioRecord() {
        try {
            audioRecord?.release()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
        // audioRecord is cleared even when release throws, so the next initAudioRecord builds a
        // fresh one.
        audioRecord = null
    }

    /**
     * On the reader thread itself, this interrupts its own thread without joining, and the loop
     * exits at its next interrupt check. From any other thread it joins first, so the file is
     * closed only after the last write.
     */
    fun stopRecording(asSuccess: Boolean = false) {
        try {
            recording = false
            audioRecord?.stop()
            energy = 0f
            phase = 1
            val thread = recorderThread
            if (thread != null) {
                thread.interrupt()
                if (thread !== Thread.currentThread()) thread.join()
                fileWriter?.close()
            }
            // The stop notification goes out only when mainExecutor is set.
            mainExecutor?.post {
                callback.onStopped(asSuccess)
            }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            mainExecutor?.post {
                callback.onFailure()
            }
        }
    }

    /**
     * A non-positive duration ends at once as a successful stop, and a call made while already
     * recording does nothing. Unlike stopRecording, the idle and failure callbacks here run
     * directly on the caller's thread.
     */
    fun startRecording(layer: Int, seconds: Int, date: String) {
        try {
            if (seconds <= 0) {
                stopRecording(true)
                return
            }
            if (!recording) {
                if (StorageInfo.availableBytes() <= 0) {
                    LoggerDelegate.emitter?.invoke(IllegalStateException("No space left on device storage, aborting"))
                    callback.onStateChanged(AudioRecordingState.IDLE_MODE)
                    return
                }
                energy = 0f
                phase = 1
                openFile(layer, date)
                initAudioRecord()
                // The flag is raised before the thread starts, because the loop drops its buffers
                // while it is false.
                recording = true
                // 16-bit mono PCM: two bytes per sample
                bytesRemaining = seconds * 2 * sampleRate
                audioRecord?.startRecording()
                recorderThread = Thread(readerLoop, "AudioRecorderThread")
                recorderThread?.start()
            }
        } catch (e: Exception) {
            // Lowers the flag and closes any opened file, so the next call is not ignored as
            // already recording.
            recording = false
            try {
                fileWriter?.close()
            } catch (ex: Exception) {
                LoggerDelegate.emitter?.invoke(ex)
            }
            energy = 0f
            phase = 1
            LoggerDelegate.emitter?.invoke(e)
            callback.onFailure()
        }
    }

    /**
     * Probes the microphone with a throwaway 48000 Hz record. It must be stopped (state 1) after
     * construction and recording (state 3) after startRecording. Any held AudioRecord is released
     * first, so the next session runs initAudioRecord again.
     */
    fun isMicrophoneAvailable(): Boolean {
        if (audioRecord != null) {
            releaseAudioRecord()
        }
        var sr = 48000
        var testRecord =
            AudioRecord(1, sr, 16, 2, AudioRecord.getMinBufferSize(sr, 16, 2))
        var available = true
        try {
            if (testRecord.recordingState != 1) {
                available = false
            }
            testRecord.startRecording()
            if (testRecord.recordingState != 3) {
                testRecord.stop()
                available = false
            }
            testRecord.stop()
        } catch (e: Exception) {
            available = false
            e.printStackTrace()
        } finally {
            testRecord.release()
        }
        return available
    }

    /**
     * Runs until the thread is interrupted, and the only interrupt in this class comes from
     * stopRecording.
     */
    private fun runRecordingLoop() {
        try {
            while (!Thread.currentThread().isInterrupted) {
                if (recording && bufferSize <= 0) {
                    stopRecording()
                }
                if (!recording || bufferSize <= 0) {
                    audioBytes = null
                } else {
                    if (audioBytes == null) {
                        audioBytes = ByteArray(bufferSize)
                    }
                    var byteBuffer = audioBytes ?: continue
                    val byteCount: Int = audioRecord?.read(byteBuffer, 0, bufferSize) ?: 0
                    // A negative count is an error code from read and ends the session as
                    // unsuccessful.
                    if (byteCount < 0) {
                        stopRecording()
                        continue
                    }
                    if (byteCount >= 0) {
                        fileWriter?.write(byteBuffer, 0, byteCount)
                    }
                    bytesRemaining -= byteCount
                    // Each chunk is written before the check, so the file can exceed the requested
                    // length by up to one buffer.
                    if (bytesRemaining <= 0) {
                        stopRecording(true)
                    } else {
                        if (sampleBuffer == null) {
                            sampleBuffer = ShortArray(bufferSize / 2)
                        }
                        var sampleBuf = sampleBuffer ?: continue
                        // Bytes are decoded as little-endian 16-bit samples into a reused array of
                        // bufferSize / 2 shorts.
                        ByteBuffer.wrap(byteBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                            .get(sampleBuf)
                        var sum = 0f
                        for (sample in sampleBuf) {
                            sum += sample * sample
                        }
                        // The sum of squares divided by bufferSize is averaged with the stored
                        // level and then turned into decibels. For example, a stored 100 and a new
                        // 300 give 200, and 20 * log10(sqrt(200)) is about 23 dB.
                        levelDb = 20f * log10(
                            sqrt(
                                levelUpdater.invoke(
                                    LevelSmoother(
                                        sum / bufferSize.toFloat()
                                    )
                                )
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception ends the session as unsuccessful and then posts a RECORDING_MODE state
            // change.
            LoggerDelegate.emitter?.invoke(e)
            stopRecording()
            mainExecutor?.post {
                callback.onStateChanged(AudioRecordingState.RECORDING_MODE)
            }
        }
    }

}
