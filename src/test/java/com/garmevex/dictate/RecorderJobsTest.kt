/*
 * Exercises the dictation recorder end to end, checking what the app leaves behind rather than its
 * internals: the numbered PCM layer files in the files directory, the TaskQueue rows in Realm, the
 * amplitude cache, the mixed master WAV or Opus file, and the broadcast types the services send.
 * Most tests go through openNewRecorder, which installs the fake microphone before logging in,
 * then through record, which presses a button, waits for a new layer file, lets device time pass
 * and presses stop. The fields tone, heard and micClock are shared between the test thread and the
 * thread reading AudioRecord. The events list must be filled through listen before any broadcast
 * it is expected to hold.
 */
package com.garmevex.dictate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioRecord
import android.os.Environment
import android.os.SystemClock
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.approval.DraftFragment
import app.gl.AmplitudeCache
import app.gl.AmplitudeCurves
import com.garmevex.dictate.rules.domain.mixer.createMasterFile
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.service.audio.PlaybackService
import com.garmevex.dictate.service.taskQueueBuilder.RecorderService
import com.garmevex.dictate.ui.dialog.CustomSubjectDialog
import com.garmevex.dictate.ui.dialog.DeleteRecordingDialog
import com.garmevex.dictate.ui.dialog.DocumentTypeDialog
import com.garmevex.dictate.ui.dialog.GroupDialog
import com.garmevex.dictate.ui.dialog.PriorityDialog
import com.garmevex.dictate.ui.dialog.PermissionsDefaultDialog
import com.garmevex.dictate.ui.dialog.SubjectDialog
import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment
import com.garmevex.speech.write.R
import io.tpro.opusandroid.encoder.OpusEncoder
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import time.DurationFormat
import javax.microedition.khronos.opengles.GL10

/**
 * Recording from the program's start: log in, Home -> record (or Drafts -> a draft), then
 * the recorder's buttons. The test plays Android's part: it creates the services the app starts
 * or binds and hands them their intents, runs the timeline's GL surface callbacks, and is the
 * microphone (a tone through ShadowAudioRecord's source, paced like a real device).
 */
@RunWith(RobolectricTestRunner::class)
class RecorderJobsTest {

    /**
     * Used for every click, view lookup, service delivery and wait in the tests, and stopped after
     * each test by stop.
     */
    private val app = AppDriver(withS3 = true)
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Holds the BroadcastReceiverType extra of each broadcast caught by listen, in arrival order
     * and with duplicates kept; record clears it after pressing stop.
     */
    private val events = ArrayList<String>()

    /** The sample value the microphone hears. */
    @Volatile
    private var tone: Short = 1000

    /** The bytes the microphone has handed out. */
    private val heard = java.util.concurrent.atomic.AtomicLong()

    /**
     * Runs after every test, so no test sees the activity, services or waits left by the one
     * before it.
     */
    @After
    fun stop() = app.stop()

    // ------------------------------------------------------------------ Android's part

    /** Lets [ms] pass on the device's clock, drawing the timeline's [frame]s meanwhile. */
    private fun runFor(ms: Long, frame: () -> Unit = {}) {
        // The deadline is read from the device clock when runFor is called; each poll delivers any
        // started services, draws one frame and ends once the clock reaches it. For example,
        // runFor(600) allows up to 12000 of wait time for the clock to move 600 ms.
        val end = SystemClock.uptimeMillis() + ms
        app.waitUntil(ms * 20) { app.deliverStartedServices(); frame(); SystemClock.uptimeMillis() >= end }
    }

    /** The device's clock the microphone has delivered samples up to. */
    private var micClock = 0L

    /** A tone, paced by the device's clock (the main looper's, which the app's handlers follow too). */
    private fun microphone() = ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        // Fills the whole requested span with the current tone, then blocks until the device clock
        // reaches the time that many bytes take, so recordings last as long as the device time
        // that passes.
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            val samples = ByteBuffer.wrap(audioData, offsetInBytes, sizeInBytes).order(ByteOrder.LITTLE_ENDIAN)
            repeat(sizeInBytes / 2) { samples.putShort(tone) }
            // Starting from the later of micClock and now lets back-to-back reads queue one after
            // another instead of overlapping. At 96 bytes a millisecond, a 960-byte read adds 10
            // ms; the integer division drops any remainder below 96 bytes.
            micClock = maxOf(micClock, SystemClock.uptimeMillis()) + sizeInBytes / 96 // 48 kHz, 16 bit
            try {
                // Polls the device clock in 2 ms sleeps, because that clock only moves when the
                // test's waits advance it.
                while (SystemClock.uptimeMillis() < micClock) Thread.sleep(2)
            } catch (e: InterruptedException) {
                // Restores the interrupt flag so the reading thread can still see it; the read
                // still counts and returns the full size below.
                Thread.currentThread().interrupt() // stopped: these samples were heard all the same
            }
            // Counted only after the wait, and compared in the layer test with the sum of all
            // layer file lengths.
            heard.addAndGet(sizeInBytes.toLong())
            return sizeInBytes
        }
    })

    /**
     * The filter's action is the class's full name; a broadcast without the extra is recorded as
     * an empty string.
     */
    private fun listen(cls: Class<*>) = LocalBroadcastManager.getInstance(context).registerReceiver(
        object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                events += intent.getStringExtra("BroadcastReceiverType") ?: ""
            }
        }, IntentFilter(cls.name))

    // ------------------------------------------------------------------ the user's part

    private fun openNewRecorder(setup: (backend.Records.User) -> Unit = {}): RecorderFragment {
        // Installed before login, so every AudioRecord the recorder creates later reads the tone.
        microphone()
        // The setup hook can change the user before logging in, as the draft test does by turning
        // drafts off.
        app.logInToHome(setUp = setup)
        // Registered before the recorder opens, so broadcasts sent while it starts already reach
        // events.
        listen(RecorderService::class.java)
        return app.openRecorder()
    }

    /** Presses [button], lets the microphone hear [value] for [ms], then presses stop. */
    private fun record(button: Int, value: Short, ms: Long = 600, frame: () -> Unit = {}) {
        // Set before the click, so every sample of the new layer carries this value and each layer
        // file holds a single run.
        tone = value
        // The layer count is taken before the click: recording counts as started only once a
        // further PCM file appears and the stop button shows.
        val layers = layerFiles().size
        app.click(button)
        val started = app.waitWithServices { app.shown(R.id.stopRecordingButton) && layerFiles().size > layers }
        // The failure message lists events, each layer file with its length, and the shown texts.
        assertTrue("recording starts: $events ${layerFiles().map { it.name + ":" + it.length() }} ${app.shownTexts()}", started)
        runFor(ms, frame)
        app.click(R.id.stopRecordingButton)
        // Cleared right after pressing stop, so the wait below needs the OnLayerFinished of this
        // stop rather than an earlier one.
        events.clear()
        assertTrue("the layer is finished", app.waitWithServices { "OnLayerFinished" in events && app.shown(R.id.startRecordingButton) })
    }

    private fun filesDir(): File = context.filesDir


    /** Clicks the row of [list] (in the recorder or a dialog) whose tag is [index]. */
    private fun clickRow(list: RecyclerView?, index: Int) {
        // The row is looked up again on each call, matching the child whose view tag equals index.
        val row = { (0 until list!!.childCount).map { list.getChildAt(it) }.firstOrNull { it.tag == index } }
        // Waits until such a row is attached; the message shows the adapter's item count,
        // visibility and width.
        assertTrue("row $index of ${list?.adapter?.itemCount} shown=${list?.isShown} w=${list?.width} ${app.shownTexts()}", app.waitWithServices { row() != null })
        row()!!.performClick()
    }

    /**
     * Null once the queue has been deleted, which the delete test waits for.
     */
    private fun queue(uuid: String) =
        Realm.getDefaultInstance().where(TaskQueue::class.java).equalTo("uuid", uuid).findFirst()

    /** The rows the Drafts tab lists. */
    private fun draftRows(): List<View> = app.fragments().filterIsInstance<DraftFragment>().firstOrNull { it.isAdded }
        ?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
        ?.filter { it.findViewById<View>(R.id.titleNumber) != null } ?: emptyList()

    /** Back from the recorder saves the recording as a draft (drafts are on for the user). */
    private fun saveAsDraft() {
        // Back is sent to the activity directly, as the recorder's back handling decides between
        // draft and delete.
        app.activity.onBackPressed()
        // Needs both the recorder gone and exactly one draft row, so every test using it starts
        // from a single draft.
        val shown = app.waitWithServices { app.recorder() == null && draftRows().size == 1 }
        assertTrue("the draft shows in Drafts: recorder=${app.recorder()} rows=${draftRows().size} ${app.shownTexts()}", shown)
    }

    /**
     * Matches any name ending in an underscore, digits and .pcm, so the master WAV and the mix
     * subdirectory are left out. Sorting by the numeric suffix puts _10 after _2, where name order
     * would not.
     */
    private fun layerFiles(): List<File> = (filesDir().listFiles { f -> f.name.matches(Regex(".+_\\d+\\.pcm")) } ?: emptyArray())
        .sortedBy { it.name.substringAfterLast('_').substringBefore('.').toInt() }

    /**
     * Decodes little-endian 16-bit samples starting at byte from; a trailing odd byte is dropped.
     * Passing 44 skips a WAV header.
     */
    private fun samples(bytes: ByteArray, from: Int = 0): ShortArray {
        val buffer = ByteBuffer.wrap(bytes, from, bytes.size - from).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        return ShortArray(buffer.remaining()).also { buffer.get(it) }
    }

    /** The sample values in order, each run of equal samples once. */
    private fun runs(samples: ShortArray): List<Short> =
        samples.fold(ArrayList<Short>()) { runs, s -> if (runs.lastOrNull() != s) runs.add(s); runs }

    // ------------------------------------------------------------------ the jobs

    @Test
    fun aNewDictationStartsAndBindsTheRecorderService() {
        // Opening the recorder is enough: nothing is recorded in this test.
        val fragment = openNewRecorder()

        val service = app.service(RecorderService::class.java)
        // Identity check: the bound service reports queue events to the fragment itself.
        assertTrue(service.taskQueueListener === fragment)
        // The fragment's uuid names its queue row and its files.
        assertNotNull(fragment.uuid)
        assertTrue(app.shown(R.id.startRecordingButton))
    }

    @Test
    fun recordPauseResumeInsertAndOverwriteWriteLayersOfTheMicrophone() {
        openNewRecorder()

        // Each layer uses its own tone, so the runs check below shows which button wrote which
        // file.
        record(R.id.startRecordingButton, 1000)
        record(R.id.startRecordingButton, 2000)   // resume: a new layer
        record(R.id.insertRecordingButton, 3000)
        record(R.id.overwriteRecordingButton, 4000)

        val layers = layerFiles()
        // One file per press: resume, insert and overwrite each add a layer instead of changing an
        // earlier file.
        assertEquals(4, layers.size)
        layers.zip(listOf<Short>(1000, 2000, 3000, 4000)).forEach { (file, value) ->
            assertTrue("${file.name} holds about 0.6 s", file.length() > 20_000)
            // A single run means no other value, silence included, reached that file.
            assertEquals(listOf(value), runs(samples(file.readBytes())))
        }
        // Equality shows no byte read from the microphone was dropped or written twice.
        assertEquals("every byte heard reaches a layer file", heard.get(), layers.sumOf { it.length() })
        // The time follows the recorder's stopwatch, the bytes the microphone: they agree within a second.
        val seconds = layers.sumOf { it.length() } / 96000
        assertTrue(app.view<android.widget.TextView>(R.id.timeTextView)!!.text.toString() in
            listOf(seconds, seconds + 1).map { DurationFormat.formatSeconds(it) })
    }

    @Test
    fun theWaveformHoldsTheMicrophonesLevelLiveCachedAndShown() {
        val fragment = openNewRecorder()
        val uuid = fragment.uuid!!
        // while recording, the GL thread draws frames: the timeline takes the live level
        val live = app.rendererOf(fragment)
        // A frame is drawn on every poll of the 1000 ms recording.
        record(R.id.startRecordingButton, 3000, 1000) { live.onDrawFrame(null as GL10?) }
        // Copied to a list, so the snapshot stays unchanged after later frames.
        val drawn = trackOf(live).getAmplitudes().toList()
        live.onDrawFrame(null as GL10?)
        assertEquals("stopped, the timeline takes no more", drawn, trackOf(live).getAmplitudes())
        // The cache is read only after the draft is saved.
        saveAsDraft()

        // Reads the amplitudes stored under the queue's uuid in the files directory.
        val cached = AmplitudeCache().apply { open(filesDir(), uuid) }.readFloats()
        // 9600 bytes is 100 ms at 96 bytes a millisecond; a 1 s layer of 96000 bytes gives 10, and
        // 9 to 13 cached values are accepted.
        val tenths = layerFiles()[0].length() / 9600   // one amplitude each 100 ms
        assertTrue("${cached.size} amplitudes for $tenths tenths", cached.size in tenths - 1..tenths + 3)
        // For the 3000 tone: 3000 / √2 ≈ 2121, 20 × log10 of that ≈ 66.5 dB, divided by 80 ≈ 0.83.
        val level = (20 * Math.log10(3000 / Math.sqrt(2.0)) / 80).toFloat()   // the tone's RMS in dB / 80
        // the level is smoothed from buffer to buffer: it rises towards the tone's level
        assertEquals(level, cached.last(), 0.01f)
        // Each value is either zero or at most 0.05 below the final level.
        assertTrue(cached.toList().toString(), cached.all { it == 0f || it in level - 0.05f..level })
        assertTrue("${drawn.size} drawn live", drawn.size >= 5)
        // The live timeline draws each level through AmplitudeCurves.curve, not the raw level.
        assertEquals(AmplitudeCurves.curve(level), drawn.last(), 0.01f)
        val curve = AmplitudeCurves.curve
        assertTrue(drawn.toString(), drawn.all { it == curve(0f) || it in curve(level - 0.05f)..curve(level) })
        // reopened from Drafts, the timeline shows the cached amplitudes
        draftRows()[0].findViewById<View>(R.id.titleNumber)!!.performClick()
        // Waits until the reopened recorder reports ready before reading its renderer.
        assertTrue(app.waitWithServices { app.recorder()?.ready() == true })
        val track = trackOf(app.rendererOf(app.recorder()!!))
        // The expected track is the cached levels put through the same curve the live drawing
        // uses.
        val shown = cached.map { AmplitudeCurves.curve(it) }
        assertTrue("${track.getAmplitudes()} shown of $shown", app.waitWithServices { track.getAmplitudes() == shown })
        // The cursor's index equals the number of amplitudes shown, one past the last.
        assertTrue("the cursor ${track.getCenterIndex()} at the draft's end", app.waitWithServices { track.getCenterIndex() == shown.size })
    }

    @Test
    fun anInsertsLevelsAreCachedAtTheCursorInTheirOrder() {
        val uuid = openNewRecorder().uuid!!
        record(R.id.startRecordingButton, 1000)
        // Time passes after the stop, so any level sampled after it would show in the cache read
        // below.
        runFor(500)   // stopped: no more levels are sampled
        val recorded = cache(uuid)
        val tenths = layerFiles()[0].length() / 9600
        // The default 600 ms gives about 57600 bytes, so 6 tenths, and 5 to 8 cached values are
        // accepted.
        assertTrue("${recorded.size} amplitudes for $tenths tenths", recorded.size in tenths - 1..tenths + 2)

        // After the stop the cursor is at the recording's end, so this insert follows the first
        // layer.
        record(R.id.insertRecordingButton, 3000)   // at the cursor, the recording's end
        runFor(500)

        val cached = cache(uuid)
        // The first recording's levels are unchanged and stay at the front.
        assertEquals(recorded, cached.take(recorded.size))
        // the level rises towards the louder tone, in the order it was heard (the last level is
        // the one read at the stop)
        val inserted = cached.drop(recorded.size).dropLast(1)
        assertTrue("$inserted", inserted.size >= 5)
        // Equality with the sorted copy means the levels never fall while the louder tone is
        // heard.
        assertEquals(inserted.sorted(), inserted)
        // The 3000 tone ends above the level reached with the 1000 tone.
        assertTrue("$inserted after $recorded", inserted.last() > recorded.last())
    }

    @Test
    fun anInsertAtTheTimelinesStartGoesBeforeTheRecording() {
        val fragment = openNewRecorder()
        val uuid = fragment.uuid!!
        // Kept so frames can be drawn after the snap below.
        val timeline = app.rendererOf(fragment)
        record(R.id.startRecordingButton, 1000)
        runFor(500)
        val recorded = cache(uuid)

        // Moves the timeline's cursor to the start before Insert is pressed.
        app.click(R.id.snapToStartButton)
        runFor(300) { timeline.onDrawFrame(null as GL10?) }
        record(R.id.insertRecordingButton, 3000)
        runFor(500)

        // Layer 1 is the insert: layers are kept in the order they were recorded.
        val layers = queue(uuid)!!.layers
        // at the start, give or take the stopwatch's first 100 ms tick
        assertTrue("the insert starts at ${layers[1]!!.startTime}", layers[1]!!.startTime <= 100)
        val cached = cache(uuid)
        // The first recording's levels now sit at the end of the cache, after the insert's.
        assertEquals(recorded, cached.takeLast(recorded.size))
        val inserted = cached.dropLast(recorded.size)
        // The inserted levels come first and are louder, as the 3000 tone was.
        assertTrue("$inserted before $recorded", inserted.size >= 5 && inserted.max() > recorded.max())
    }

    /**
     * Returns a list so tests can compare it and use take, drop and takeLast.
     */
    private fun cache(uuid: String) = AmplitudeCache().apply { open(filesDir(), uuid) }.readFloats().toList()

    /**
     * Reaches the renderer's private waveform field, then its private track field, by reflection;
     * renaming either field breaks every test that uses it.
     */
    private fun trackOf(renderer: app.gl.WaveformRenderer): app.gl.WaveformTrack {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
        return field(field(renderer, "waveform"), "track") as app.gl.WaveformTrack
    }

    @Test
    fun recordingAReopenedDraftAppendsAtItsEnd() {
        val uuid = openNewRecorder().uuid!!
        record(R.id.startRecordingButton, 1000)
        saveAsDraft()
        // The first layer's bytes are kept to show reopening and recording again leaves that file
        // untouched.
        val first = layerFiles()[0].readBytes()

        draftRows()[0].findViewById<View>(R.id.titleNumber)!!.performClick()
        assertTrue(app.waitWithServices { app.recorder()?.ready() == true })
        record(R.id.startRecordingButton, 2000)

        val layers = queue(uuid)!!.layers
        assertEquals(2, layers.size)
        // A start at or after the first layer's duration means the new layer is appended, not
        // inserted.
        assertTrue("${layers[1].startTime} after ${layers[0].duration}", layers[1].startTime >= layers[0].duration)
        assertArrayEquals(first, layerFiles()[0].readBytes())
        // Also checks that the mix holds the 1000 tone, then the 2000 one.
        playsTheMixedMaster(uuid)
    }

    /** Play mixes the layers into the master: the 1000 tone, then the 2000 one. */
    private fun playsTheMixedMaster(uuid: String) {
        // Pressing play makes the mixed master file.
        app.click(R.id.playPauseRecord)
        // The master is written as <uuid>_master.wav in the files directory.
        val master = File(filesDir(), "${uuid}_master.wav")
        // More than 44 bytes means data past the WAV header.
        assertTrue(app.waitWithServices { master.length() > 44 && "MergeToPlaybackCompleted" in events })
        // a layer starts at a whole millisecond (96 bytes), rounded to 100 bytes: the next may overlap that much
        val bytes = layerFiles().sumOf { it.length() }
        // Up to 150 bytes fewer are accepted, for the overlap the comment above allows.
        assertTrue("${master.length()} of $bytes", master.length() - 44 in bytes - 150..bytes)
        // Exactly two runs in order: the 1000 layer, then the 2000 one.
        assertEquals(listOf<Short>(1000, 2000), runs(samples(master.readBytes(), 44)))
    }

    @Test
    fun playMixesTheLayersInTheirOrderIntoTheMaster() {
        val uuid = openNewRecorder().uuid!!
        record(R.id.startRecordingButton, 1000)
        // Resuming after a stop appends a second layer after the first.
        record(R.id.startRecordingButton, 2000)   // resume: appended

        playsTheMixedMaster(uuid)
    }

    @Test
    fun backSavesTheRecordingAsADraftShownInDrafts() {
        val uuid = openNewRecorder().uuid!!
        record(R.id.startRecordingButton, 1000)

        saveAsDraft()
        // The first layer is <uuid>_0.pcm and stays on disk with the draft.
        assertTrue(File(filesDir(), "${uuid}_0.pcm").exists())
    }

    @Test
    fun backWithoutDraftsAsksAndDeletesTheRecording() {
        // With drafts off for the user, back asks before deleting instead of saving a draft.
        val uuid = openNewRecorder { it.settings.put("draftEnabled", false) }.uuid!!
        record(R.id.startRecordingButton, 1000)

        app.activity.onBackPressed()
        // The dialog is found by its type among the shown fragments.
        assertTrue(app.waitWithServices { app.shown<DeleteRecordingDialog>() != null })
        app.shown<DeleteRecordingDialog>()!!.requireView().findViewById<View>(R.id.okButton)!!.performClick()

        // The recorder closes and the recorder service broadcasts OnTaskDeleted.
        assertTrue(app.waitWithServices { app.recorder() == null && "OnTaskDeleted" in events })
        // The queue's Realm row is removed too.
        assertTrue(app.waitWithServices { queue(uuid) == null })
        // No file named after the uuid is left: layers, master and cache alike.
        assertEquals(emptyList<String>(), filesDir().list()!!.filter { it.startsWith(uuid) })
    }

    @Test
    fun comingBackToTheAppWhileRecordingOpensNoSecondRecorder() {
        openNewRecorder()
        record(R.id.startRecordingButton, 1000)

        // The user leaves the app and comes back: Home syncs and looks for a recording left unfinished.
        app.controller.pause().stop().restart().start().resume()
        // Waits for Home's sync to finish before pressing back.
        app.waitForSyncEnd()
        saveAsDraft()   // back leaves the recorder for Home, with no second recorder under it
    }

    @Test
    fun theSettingsSetThePriorityGroupAndDocumentTypeOfTheQueue() {
        // Both are set in the setup lambda, which runs during login, before the assertions below
        // read them.
        lateinit var group: backend.Records.Group
        lateinit var letter: backend.Records.DocumentType
        val uuid = openNewRecorder { user ->
            app.server.addDocumentType(app.server.addGroup("Ward", user.id).id, "Report")
            group = app.server.addGroup("Clinic", user.id)
            letter = app.server.addDocumentType(group.id, "Letter")
        }.uuid!!
        val settings = { app.view<RecyclerView>(R.id.settingsRecyclerView)!! }

        // Settings rows are picked by tag: 0 is the subject, 1 the priority, 2 the group and 3 the
        // document type, as the clicks here and in the large-screen test show.
        clickRow(settings(), 1)
        assertTrue(app.waitWithServices { app.shown<PriorityDialog>() != null })
        // Picking the row tagged 2 sets the queue's priority to 3.
        clickRow(app.shown<PriorityDialog>()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView), 2)
        assertTrue(app.waitWithServices { queue(uuid)?.priority == 3 })

        clickRow(settings(), 2)
        assertTrue(app.waitWithServices { app.shown<GroupDialog>() != null })
        // The row tagged 1 is expected to be Clinic, since the check below waits for Clinic's id.
        clickRow(app.shown<GroupDialog>()!!.requireView().findViewById<RecyclerView>(R.id.groupsRecyclerView), 1)
        // the document types offered are the group's the recorder shows, so its row must show Clinic first
        assertTrue(app.waitWithServices { queue(uuid)?.group?.id == group.id && "Clinic" in app.shownTexts(settings()) })

        clickRow(settings(), 3)
        assertTrue(app.waitWithServices { app.shown<DocumentTypeDialog>() != null })
        // Row 0 is expected to be Letter, Clinic's only document type.
        clickRow(app.shown<DocumentTypeDialog>()!!.requireView().findViewById<RecyclerView>(R.id.documentTypeRecyclerView), 0)
        assertTrue(app.waitWithServices { queue(uuid)?.documentType?.id == letter.id })
    }

    @Test
    fun theUploadButtonEncodesTheMasterToOpus() {
        val fragment = openNewRecorder()
        // One second of the 3000 tone gives the encoder about 96000 bytes.
        record(R.id.startRecordingButton, 3000, 1000)
        val uuid = fragment.uuid!!

        // Upload encodes the master to <uuid>_master.opus before anything else is checked.
        app.click(R.id.uploadTaskButton)

        val opus = File(filesDir(), "${uuid}_master.opus")
        // Encoding gets up to 30 s of wait time.
        assertTrue(app.waitWithServices(30_000) { opus.length() > 0 })
        val head = opus.readBytes()
        // Every Ogg page starts with the capture pattern OggS.
        assertEquals("OggS", String(head, 0, 4))
        // ISO-8859-1 maps each byte to one character, so the search finds the Opus identification
        // header byte for byte.
        assertTrue(String(head, Charsets.ISO_8859_1).contains("OpusHead"))
        val seconds = OpusEncoder.getInstance().getDuration(opus.path)
        // Expects the layer's length at 96000 bytes a second, to within 50 ms.
        assertEquals(layerFiles()[0].length() / 96000.0, seconds, 0.05)
    }

    @Test
    fun theMixedRecordingPlaysPausesResumesAndSeeks() {
        // Robolectric's player then reports a 2000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        // Playback broadcasts reach events only through this receiver, registered before play.
        listen(PlaybackService::class.java)
        openNewRecorder()
        record(R.id.startRecordingButton, 1000, 1000)

        app.click(R.id.playPauseRecord)
        assertTrue(app.waitWithServices { "OnPrepared" in events })
        val service = app.service(PlaybackService::class.java)
        // The service's private mediaPlayer field is read by reflection, so a rename breaks this
        // test.
        val player = service.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }
            .get(service) as android.media.MediaPlayer
        assertTrue(player.isPlaying)

        // Starts PlaybackService with the action and extras, the way the test sends pause, resume
        // and seek.
        fun send(action: String, extras: Intent.() -> Unit = {}) =
            context.startService(Intent(context, PlaybackService::class.java).setAction(action).apply(extras))
        // Pause carries a position of 500 in its Progress extra.
        send("PausePlayback") { putExtra("Progress", 500) }
        assertTrue(app.waitWithServices { "OnPaused" in events && !player.isPlaying })
        send("ResumePlayback")
        assertTrue(app.waitWithServices { "OnResume" in events && player.isPlaying })
        // A progress of 0.5 is half of the 2000 ms duration, so the seek lands at 1000 ms.
        send("SeekTo") { putExtra("Progress", 0.5f) }
        assertTrue(app.waitWithServices { "OnSeekCompleted" in events })
        // Rounded down to 100 ms: 1000 to 1099 all pass.
        assertEquals(1000, player.currentPosition / 100 * 100)
    }

    @Test
    fun thePlayButtonPausesKeepingThePositionAndResumesFromTheTimelinesCursor() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        listen(PlaybackService::class.java)
        // The track is taken from the renderer of the recorder that is about to record.
        val track = trackOf(app.rendererOf(openNewRecorder()))
        record(R.id.startRecordingButton, 1000, 1000)
        app.click(R.id.snapToStartButton)
        val button = app.view<View>(R.id.playPauseRecordButton)!!

        app.click(R.id.playPauseRecord)
        // The play button shows as selected while playing.
        assertTrue(app.waitWithServices { "OnPrepared" in events && button.isSelected })
        val service = app.service(PlaybackService::class.java)
        val player = service.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }
            .get(service) as android.media.MediaPlayer
        // Lets 600 ms of device time play.
        runFor(600)
        app.click(R.id.playPauseRecord)
        assertTrue(app.waitWithServices { "OnPaused" in events && !button.isSelected })
        // The position at the pause, later compared with the cursor and with the resumed position.
        val paused = player.currentPosition
        runFor(300)
        // Equality after 300 ms shows the player is really stopped.
        assertEquals(paused, player.currentPosition)
        // The cursor counts tenths of a second: a pause at 630 ms puts it at index 6.
        assertEquals("the cursor at the pause", paused / 100, track.getCenterIndex())

        // Moving the cursor to the start after pausing should make play resume from there, not
        // from the paused position.
        app.click(R.id.snapToStartButton)
        app.click(R.id.playPauseRecord)
        assertTrue(app.waitWithServices { "OnResume" in events && button.isSelected && player.isPlaying })
        // Resuming at least 300 ms before the paused position shows the cursor won over the stored
        // position.
        assertTrue("resumed at ${player.currentPosition} after the pause at $paused", player.currentPosition < paused - 300)
    }

    // ------------------------------------------------------------------ rules and limits

    /** Layer 0 holds samples 0..399; layer 1 (200 samples of 1000+i) starts at 0, 12 ms (sample 100), 37 ms or 50 ms (the end). */
    @Test
    fun theMixerInsertsAndOverwritesAtTheStartMiddleAndEndOfALayer() {
        // A subdirectory keeps these files out of layerFiles, which lists only the files directory
        // itself.
        val dir = File(filesDir(), "mix").apply { mkdirs() }
        // Writes each value as a little-endian 16-bit sample.
        fun pcm(name: String, values: IntRange) = File(dir, name).apply {
            val b = ByteBuffer.allocate(values.count() * 2).order(ByteOrder.LITTLE_ENDIAN)
            values.forEach { b.putShort(it.toShort()) }
            writeBytes(b.array())
        }
        // 400 samples at 8 kHz is 800 bytes, 50 ms.
        val base = pcm("u_0.pcm", 0 until 400)
        // 200 samples is 400 bytes, 25 ms.
        val part = pcm("u_1.pcm", 1000 until 1200)
        fun mix(type: AudioRecordingState, startMs: Long): List<Int> {
            // 8 kHz: 16 bytes a millisecond; the mixer rounds offsets to 100 bytes
            val layers = listOf(Layer(0, 0, 50, base.path, AudioRecordingState.RECORDING_MODE.value),
                Layer(1, startMs, 25, part.path, type.value))
            // The result's file is a WAV, so its samples are read past the 44-byte header.
            val result = createMasterFile(8000, 16000, dir.path, "u", layers)
            return samples(File(result.filePath).readBytes(), 44).map { it.toInt() }
        }
        val l0 = (0 until 400).toList()
        val l1 = (1000 until 1200).toList()
        val insert = AudioRecordingState.INSERT_MODE
        val overwrite = AudioRecordingState.OVERWRITE_MODE

        // Insert at 0: the whole new layer comes before the base.
        assertEquals(l1 + l0, mix(insert, 0))
        // 12 ms is 192 bytes, rounded to 200 bytes, so the insert lands at sample 100 and pushes
        // the rest later.
        assertEquals(l0.take(100) + l1 + l0.drop(100), mix(insert, 12))
        assertEquals(l0 + l1, mix(insert, 50))
        // Overwrite at 0 replaces the first 200 base samples.
        assertEquals(l1 + l0.drop(200), mix(overwrite, 0))
        // At sample 100, overwrite replaces samples 100 to 299.
        assertEquals(l0.take(100) + l1 + l0.drop(300), mix(overwrite, 12))
        // 37 ms is 592 bytes, rounded to 600, sample 300: 300 plus 200 runs past the base's 400.
        assertEquals(l0.take(300) + l1, mix(overwrite, 37))   // past the end: the layer runs on
        // At the base's end, overwrite only appends.
        assertEquals(l0 + l1, mix(overwrite, 50))
    }

    @Test
    fun noStorageLeftStopsTheRecordingBeforeItStarts() {
        openNewRecorder()
        // The data directory then reports 100 blocks with none free or available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0)

        app.click(R.id.startRecordingButton)

        // The refusal comes as an OnRecordingFailed broadcast from the recorder service.
        assertTrue(app.waitWithServices { "OnRecordingFailed" in events })
        assertEquals(context.getString(R.string.record_stopped), ShadowToast.getTextOfLatestToast())
        // Refused before any layer file was created.
        assertTrue(layerFiles().isEmpty())
        // The recorder goes back to its idle start button.
        assertTrue(app.shown(R.id.startRecordingButton))
    }

    /** A recorded draft whose layer is made to stand for [ms] from the start, reopened from Drafts. */
    private fun reopenDraftHolding(ms: Long): String {
        val uuid = openNewRecorder().uuid!!
        record(R.id.startRecordingButton, 1000)
        saveAsDraft()
        // Managed Realm objects can only be changed inside a write transaction.
        Realm.getDefaultInstance().executeTransaction {
            queue(uuid)!!.layers[0]!!.apply { startTime = 0; duration = ms }
        }

        draftRows()[0].findViewById<View>(R.id.titleNumber)!!.performClick()
        assertTrue(app.waitWithServices { app.recorder()?.ready() == true })
        // Cleared so the checks after the reopen see only broadcasts sent from here on.
        events.clear()
        return uuid
    }

    @Test
    fun aDraftHoldingTheWhole90MinutesRecordsNoMore() {
        // the draft's layer stands for the whole budget: 5400 s
        val uuid = reopenDraftHolding(5_400_000)
        // Start is pressed without the record helper, since no new layer should begin.
        app.click(R.id.startRecordingButton)

        assertTrue(app.waitWithServices { "OnRecordingFailed" in events })
        assertEquals(context.getString(R.string.record_stopped), ShadowToast.getTextOfLatestToast())
        // The draft's single file is the only one: no new layer file was made.
        assertEquals(1, layerFiles().size)
        // The queue also keeps its single layer.
        assertEquals(1, queue(uuid)!!.layers.size)
        assertTrue(app.shown(R.id.startRecordingButton))
    }

    @Test
    fun aRecordingReachingThe90MinutesStopsByItself() {
        // the draft's layer leaves 2 s of the 5400 s budget
        val uuid = reopenDraftHolding(5_398_000)
        // Set before start, so the new layer holds only this tone.
        tone = 2000
        app.click(R.id.startRecordingButton)

        // no stop pressed: the recorder stops at the budget
        assertTrue(app.waitWithServices { "OnRecordingFailed" in events })
        assertEquals(context.getString(R.string.record_stopped), ShadowToast.getTextOfLatestToast())
        assertTrue(app.waitWithServices { "OnLayerFinished" in events && app.shown(R.id.startRecordingButton) })
        // 2 s at 96000 bytes a second is exactly 192000 bytes.
        assertEquals("the new layer holds the 2 s left", 2 * 96_000L, layerFiles()[1].length())
        assertEquals(listOf<Short>(2000), runs(samples(layerFiles()[1].readBytes())))
        // The layer's duration is stored in milliseconds: 2000 for the 2 s.
        assertEquals(2000L, queue(uuid)!!.layers[1]!!.duration)
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    fun onALargeScreenHomeRecordsInItsRecorderPaneAndOpensItsDialogs() {
        app.service(RecorderService::class.java)   // the pane's recorder binds it as Home shows
        microphone()
        listen(RecorderService::class.java)
        // Launched before login, so the timeline surfaces exist when Home shows its recorder pane.
        app.launch()
        app.createTimelineSurfaces()
        // launch = false, since the activity was already launched above.
        app.logIn(app.addUser().email, launch = false)
        assertTrue("the recorder shows in Home's pane", app.waitWithServices { app.recorder()?.ready() == true })
        // On this configuration the recorder sits in Home's navHostRecorder pane, not on a screen
        // of its own.
        assertEquals(R.id.navHostRecorder, app.recorder()!!.parentFragment!!.id)
        assertTrue(app.shown(R.id.fabButton))
        val uuid = app.recorder()!!.uuid!!
        // Recording in the pane works as it does in the full-screen recorder.
        record(R.id.startRecordingButton, 1000)
        assertEquals(1, queue(uuid)!!.layers.size)
        val settings = { app.view<RecyclerView>(R.id.settingsRecyclerView)!! }

        clickRow(settings(), 1)
        assertTrue(app.waitWithServices { app.shown<PriorityDialog>() != null })
        clickRow(app.shown<PriorityDialog>()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView), 2)
        // The dialog must also close once a priority is picked.
        assertTrue(app.waitWithServices { queue(uuid)?.priority == 3 && app.shown<PriorityDialog>() == null })

        // Row 0 opens the subject dialog.
        clickRow(settings(), 0)
        assertTrue(app.waitWithServices { app.shown<SubjectDialog>() != null })
        // The new subject button leads on to the custom subject dialog.
        app.shown<SubjectDialog>()!!.requireView().findViewById<View>(R.id.newSubjectButton)!!.performClick()
        assertTrue(app.waitWithServices { app.shown<CustomSubjectDialog>() != null })
    }

    /** Without the microphone permission AudioRecord can't start. */
    @Implements(AudioRecord::class)
    class NoMicrophone {
        /**
         * Every start of AudioRecord gets a fixed result of -1 in place of the native call.
         */
        @Implementation
        protected fun native_start(syncEvent: Int, sessionId: Int): Int = -1

        companion object {
            @JvmStatic
            @Implementation
            protected fun native_get_min_buff_size(sampleRate: Int, channels: Int, format: Int): Int = 3840
        }
    }

    @Test
    @Config(shadows = [RecorderJobsTest.NoMicrophone::class])
    fun withoutTheMicrophoneTheRecorderAsksForThePermission() {
        // The shadow applies only to this test, through its @Config.
        openNewRecorder()

        app.click(R.id.startRecordingButton)

        // The start failing leads to the permissions dialog, found by type among the added
        // fragments.
        assertTrue(app.waitWithServices { app.fragments().any { it is PermissionsDefaultDialog && it.isAdded } })
        // No layer file was written for the failed start.
        assertTrue(layerFiles().isEmpty())
    }
}
