/*
 * Lets users place their own sound clips on book pages, record or import them, store them, and
 * play them back. A pointer-gesture builder turns touches on a page into spot picks, clip drags,
 * opens and double-tap picks, and reports them through callbacks. While a drag runs, it shares the
 * dragged clip's id and position through dragId, dragX and dragY, so `shownOffset` draws that clip
 * under the finger. `PageAudio` keeps a single microphone recorder and rows in a SQLite table,
 * with recorder fields and every database call guarded by one lock. Recording runs `startRecord`,
 * then optional `pauseRecord`/`resumeRecord`, then `finishRecord` or `cancelRecord`. `Deck` plays
 * one clip at a time and publishes Compose state that a player view reads.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import kotlin.ranges.coerceIn

/**
 * Builds one gesture pass for a pointer-input scope. The hit test walks the clips in reverse, so
 * the last clip in the list (drawn on top) wins when markers overlap. A clip is hit when its shown
 * position, scaled to pixels, lies within 24 dp of the touch. Example: on a 1000×2000 px page, a
 * clip at (0.5, 0.25) sits at (500, 500) px, and a touch at (510, 505) is about 11 px away. Width
 * and height are floored at 1 so the fraction divisions below never divide by zero.
 */
internal fun pageAudioGesture(
    density: androidx.compose.ui.unit.Density,
    clips: List<PageAudio.Clip>,
    onSpot: (Float, Float) -> Unit,
    onMove: (Long, Float, Float) -> Unit,
    onOpen: (Long) -> Unit,
    onPick: (Long) -> Unit,
    dragId: androidx.compose.runtime.MutableLongState,
    dragX: androidx.compose.runtime.MutableState<Float>,
    dragY: androidx.compose.runtime.MutableState<Float>,
): suspend androidx.compose.ui.input.pointer.AwaitPointerEventScope.() -> Unit = {
    val down = awaitFirstDown()
    val w = size.width.toFloat().coerceAtLeast(1f)
    val h = size.height.toFloat().coerceAtLeast(1f)
    val reach = with(density) { 24.dp.toPx() }
    val hit = clips.asReversed().firstOrNull { clip ->
        val s = shownOffset(dragId, dragX, dragY, clip)
        ((Offset(s.x * w, s.y * h) - down.position).getDistance() <= reach)
    }
    if (hit == null) {
        // Empty area: the drag loop consumes every move until the pointer lifts. Only a touch that
        // never passed touch slop reports a spot, clamped to 0.04..0.96. Example: a tap at x = 10
        // px on a 1000 px width gives 0.01, which is reported as 0.04.
        val origin = down.position
        var moved = false
        drag(down.id) { change ->
            change.consume()
            if ((change.position - origin).getDistance() > viewConfiguration.touchSlop) moved = true
        }
        if (!moved) onSpot(
            (origin.x / w).coerceIn(0.04f, 0.96f),
            (origin.y / h).coerceIn(0.04f, 0.96f)
        )
    } else {
        // On a clip, the outcome depends on the first long-press window: it is a long press if the
        // pointer stays put, a tap if it lifts, and a slide if it moves past slop first.
        val origin = down.position
        var moved = false
        var released = false
        // Within the long-press window, note whether the pointer slid away or lifted first.
        val held = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
            while (!released && !moved) {
                val event = awaitPointerEvent()
                // If the tracked pointer disappears from the event, the loop ends early and
                // returns normally. `held` is then non-null, so this path is not treated as a long
                // press.
                val pressed = event.changes.firstOrNull { it.id == down.id } ?: break
                if ((pressed.position - origin).getDistance() > viewConfiguration.touchSlop) moved = true
                else if (!pressed.pressed) released = true
            }
        }
        // `withTimeoutOrNull` returns null only when the long-press timeout ran out. Together with
        // the two flags, this means the finger stayed down and still for the whole window.
        if (held == null && !released && !moved) {
            // A locked clip cannot be moved. The rest of the press is consumed until lift, so
            // nothing else reacts to it.
            if (hit.locked) {
                while (true) {
                    val event = awaitPointerEvent()
                    val pressed =
                        event.changes.firstOrNull { it.id == down.id } ?: break
                    pressed.consume()
                    if (!pressed.pressed) break
                }
            } else {
                // Drag: the new position is the clip's stored position plus the finger's travel as
                // a fraction of the page, clamped to 0.04..0.96. Example: base x 0.5, finger moved
                // 100 px right on a 1000 px width gives 0.6. Writing dragId, dragX and dragY makes
                // `shownOffset` draw the clip at the live position.
                val baseX = hit.x
                val baseY = hit.y
                var lastX = baseX
                var lastY = baseY
                var dragged = false
                dragId.longValue = hit.id
                dragX.value = baseX
                dragY.value = baseY
                while (true) {
                    val event = awaitPointerEvent()
                    val pressed =
                        event.changes.firstOrNull { it.id == down.id } ?: break
                    pressed.consume()
                    if ((pressed.position - origin).getDistance() >
                        viewConfiguration.touchSlop
                    ) dragged = true
                    lastX = (baseX + (pressed.position.x - origin.x) / w).coerceIn(0.04f, 0.96f)
                    lastY = (baseY + (pressed.position.y - origin.y) / h).coerceIn(0.04f, 0.96f)
                    dragX.value = lastX
                    dragY.value = lastY
                    if (!pressed.pressed) break
                }
                // Clearing dragId to 0 returns the clip to its stored position. `onMove` fires
                // only if the finger passed slop, so a still long press writes nothing.
                dragId.longValue = 0L
                if (dragged) onMove(hit.id, lastX, lastY)
            }
        } else {
            // The finger slid off before the long-press time. The rest of the gesture is swallowed
            // with no action.
            if (moved) {
                while (true) {
                    val event = awaitPointerEvent()
                    val pressed =
                        event.changes.firstOrNull { it.id == down.id } ?: break
                    pressed.consume()
                    if (!pressed.pressed) break
                }
            } else if (hit.locked) {
                // A tap on a locked clip opens it at once, without waiting for a possible second
                // tap.
                onOpen(hit.id)
            } else {
                // Waits up to the double-tap timeout for another press. A missing press, or one
                // farther than reach from the clip's stored position, counts as a single tap and
                // opens the clip. A close second press picks the clip and is consumed until it
                // lifts.
                val second =
                    withTimeoutOrNull(viewConfiguration.doubleTapTimeoutMillis) {
                        awaitFirstDown()
                    }
                if (second == null ||
                    (Offset(hit.x * w, hit.y * h) - second.position).getDistance() > reach
                ) {
                    onOpen(hit.id)
                } else {
                    second.consume()
                    onPick(hit.id)
                    while (true) {
                        val event = awaitPointerEvent()
                        val pressed =
                            event.changes.firstOrNull { it.id == second.id } ?: break
                        pressed.consume()
                        if (!pressed.pressed) break
                    }
                }
            }
        }
    }
}

/** Shown position of a clip: the clip being dragged follows the drag. */
private fun shownOffset(
    dragId: androidx.compose.runtime.MutableLongState,
    dragX: androidx.compose.runtime.MutableState<Float>,
    dragY: androidx.compose.runtime.MutableState<Float>,
    clip: PageAudio.Clip,
): Offset =
    if (dragId.longValue == clip.id) Offset(dragX.value, dragY.value) else Offset(clip.x, clip.y)

/**
 * The user's own sound clips on book pages: rows in page_audio.db (table own_audio), the sound
 * files in the app's "page_audio" folder. Also the one microphone recorder and the player deck.
 */
object PageAudio {

    /** One stored clip; x and y are fractions of the page. */
    data class Clip(
        val id: Long,
        val bookId: Int,
        val pageIndex: Int,
        val x: Float,
        val y: Float,
        val file: File,
        val title: String = "",
        val seconds: Int = 0,
        val locked: Boolean = false
    )

    data class Spot(val page: Int, val x: Float, val y: Float)

    /** Imports above this size are refused (the pick toast says 8 MB). */
    private const val MAX_IMPORT = 8L * 1024 * 1024

    // A single lock that serializes the recorder fields and every database access in this object.
    private val gate = Any()

    // ---- recorder (one at a time) ------------------------------------------------------------
    private var recorder: MediaRecorder? = null
    private var recordFile: File? = null
    private var recordContext: Context? = null
    // `recordPausedAt` is 0 while not paused and otherwise holds the wall-clock time of the pause.
    // `recordPausedMs` sums all finished pauses, so paused time is left out of the length.
    private var recordStartedAt = 0L
    private var recordPausedAt = 0L
    private var recordPausedMs = 0L

    /**
     * Starts recording from the microphone into a new file and keeps the foreground service
     * (AudioRecordService) running while it lasts. False when the recorder could not start.
     */
    fun startRecord(context: Context): Boolean = synchronized(gate) {
        // Only one take at a time: while a recorder exists, further calls return false without
        // touching it.
        if (recorder != null) return false
        val app = context.applicationContext
        val target = File(folder(app), "rec" + System.currentTimeMillis() + ".m4a")
        @Suppress("DEPRECATION")
        val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(app) else MediaRecorder()
        return try {
            // MediaRecorder requires the source, then the format, then the encoder and file
            // settings before `prepare` and `start`. This order follows that rule.
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setAudioEncodingBitRate(64000)
            r.setAudioSamplingRate(44100)
            r.setOutputFile(target.absolutePath)
            r.prepare()
            r.start()
            recorder = r
            recordFile = target
            recordContext = app
            recordStartedAt = System.currentTimeMillis()
            recordPausedAt = 0L
            recordPausedMs = 0L
            AudioRecordService.start(app)
            true
        } catch (e: Exception) {
            r.release()
            target.delete()
            false
        }
    }

    // Returns false when nothing is recording or the take is already paused. Otherwise it notes
    // the pause time and updates the service to its paused state.
    fun pauseRecord(context: Context): Boolean = synchronized(gate) {
        val r = recorder ?: return false
        if (recordPausedAt != 0L) return false
        return try {
            r.pause()
            recordPausedAt = System.currentTimeMillis()
            AudioRecordService.update(context, true)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun resumeRecord(context: Context): Boolean = synchronized(gate) {
        val r = recorder ?: return false
        if (recordPausedAt == 0L) return false
        return try {
            r.resume()
            // Adds the finished pause to the total. Example: paused at 10 000 ms and resumed at 13
            // 000 ms adds 3000.
            recordPausedMs += System.currentTimeMillis() - recordPausedAt
            recordPausedAt = 0L
            AudioRecordService.update(context, false)
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Ends the recording: the file and its length in seconds, or null when nothing was kept. */
    fun stopRecord(): Pair<File, Int>? = synchronized(gate) {
        val r = recorder ?: return null
        val file = recordFile
        // A take stopped while paused ends at the pause moment, so the paused tail is not counted.
        // Example: started at 0, 3000 ms of earlier pauses, stopped at 20 500 gives (20500 − 0 −
        // 3000) / 1000 = 17 s, truncated.
        val end = if (recordPausedAt != 0L) recordPausedAt else System.currentTimeMillis()
        val seconds = ((end - recordStartedAt - recordPausedMs) / 1000L).toInt().coerceAtLeast(0)
        // A throwing `stop` does not escape. It marks the take as unusable, and the file is then
        // dropped below.
        val ok = try {
            r.stop()
            true
        } catch (e: Exception) {
            false
        }
        // Cleanup runs whether or not `stop` worked, so the recorder is freed and `startRecord`
        // can run again.
        r.release()
        recorder = null
        recordFile = null
        recordContext?.let { AudioRecordService.stop(it) }
        recordContext = null
        // A failed stop, or a missing or zero-byte file, deletes whatever file exists and yields
        // null.
        if (!ok || file == null || !file.isFile || file.length() == 0L) {
            file?.delete()
            return null
        }
        file to seconds
    }

    /** Drops a running recording and its file. */
    fun cancelRecord(context: Context) {
        // Stops and releases the recorder, ignoring stop errors, and deletes the file. The service
        // is stopped after the lock is released, even when no recording was running.
        synchronized(gate) {
            val r = recorder ?: return
            try { r.stop() } catch (e: Exception) { }
            r.release()
            recorder = null
            recordFile?.delete()
            recordFile = null
            recordContext = null
        }
        AudioRecordService.stop(context)
    }

    /** Stops the recorder and keeps the take as a clip at the spot; null when nothing was kept. */
    fun finishRecord(context: Context, bookId: Int, page: Int, x: Float, y: Float): Clip? {
        // If the row cannot be stored, the recorded file is deleted so no sound file is left
        // without a row.
        val (file, seconds) = stopRecord() ?: return null
        return store(context, bookId, page, x, y, file, nextSerialTitle(context, bookId), seconds)
            ?: run { file.delete(); null }
    }

    /** Stores a finished take at the page's left edge, height [y]; the new id, or 0. */
    fun addClip(context: Context, page: Int, y: Float, file: File, seconds: Int, bookId: Int): Long =
        store(context, bookId, page, 0.08f, y, file, nextSerialTitle(context, bookId), seconds)?.id ?: 0L

    /** Copies a picked sound file (up to 8 MB) and stores it as a clip. */
    fun import(context: Context, bookId: Int, page: Int, x: Float, y: Float, uri: Uri): Clip? {
        // The file extension comes from the MIME subtype. Example: "audio/mpeg" gives mp3,
        // "audio/x-wav" gives wav, and a missing or unknown type gives m4a.
        val name = context.contentResolver.getType(uri).orEmpty().substringAfter('/', "")
        val ext = when {
            name.contains("mpeg") || name.contains("mp3") -> "mp3"
            name.contains("ogg") -> "ogg"
            name.contains("wav") -> "wav"
            else -> "m4a"
        }
        val target = File(folder(context), "aud" + System.currentTimeMillis() + "." + ext)
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            // Counts bytes while copying. Once the running total passes 8 MB, the loop stops
            // before writing that buffer.
            var total = 0L
            input.use { stream ->
                target.outputStream().use { out ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = stream.read(buffer)
                        if (read < 0) break
                        total += read
                        if (total > MAX_IMPORT) break
                        out.write(buffer, 0, read)
                    }
                }
            }
            // Streams over the limit and empty streams are both refused, and their file is
            // deleted. The length is read from the copied file's metadata.
            if (total > MAX_IMPORT || total == 0L) {
                target.delete()
                null
            } else {
                store(context, bookId, page, x, y, target, nextSerialTitle(context, bookId), lengthSeconds(target))
                    ?: run { target.delete(); null }
            }
        } catch (e: Exception) {
            // Any read, write or metadata failure also removes the partly written file.
            target.delete()
            null
        }
    }

    fun rename(context: Context, clip: Clip, title: String) {
        // Ids of 0 or below are never stored rows, and locked clips are left as they are. `read`
        // never sets `locked`, so clips loaded there always pass this check.
        if (clip.id <= 0L || clip.locked) return
        synchronized(gate) {
            database(context).execSQL("UPDATE own_audio SET title=? WHERE id=?", arrayOf(title, clip.id))
        }
    }

    fun move(context: Context, clip: Clip, x: Float, y: Float) {
        // Same guard as `rename`. The new fractions are written as given, with no clamping here.
        if (clip.id <= 0L || clip.locked) return
        synchronized(gate) {
            database(context).execSQL("UPDATE own_audio SET x=?, y=? WHERE id=?", arrayOf(x, y, clip.id))
        }
    }

    /** Removes one clip (row + file) and tells the tool pass. */
    fun delete(context: Context, clip: Clip) {
        if (clip.id <= 0L || clip.locked) return
        // The tool pass is told before the row is removed. The file is deleted outside the lock,
        // after the row is gone.
        PdfToolPass.noteDelete(context, "audio", clip.bookId)
        synchronized(gate) {
            database(context).delete("own_audio", "id=?", arrayOf(clip.id.toString()))
        }
        clip.file.delete()
    }

    /** All of a book's clips, in the order they were placed. */
    fun read(context: Context, bookId: Int): List<Clip> {
        // Book id 0 never has clips. A negative id is read only when `UserOwnBook.phoneOnlyBook`
        // accepts it.
        if (bookId == 0 || (bookId < 0 && !UserOwnBook.phoneOnlyBook(bookId))) return emptyList()
        val folder = folder(context)
        return synchronized(gate) {
            val result = mutableListOf<Clip>()
            database(context).rawQuery(
                "SELECT id, page_index, x, y, file_name, title, duration_ms FROM own_audio WHERE book_id=? ORDER BY id ASC",
                arrayOf(bookId.toString())
            ).use { c ->
                while (c.moveToNext()) {
                    // Each file path is rebuilt from the folder and the stored name. `duration_ms`
                    // becomes whole seconds, truncated: 4900 ms gives 4.
                    result += Clip(
                        id = c.getLong(0), bookId = bookId, pageIndex = c.getInt(1),
                        x = c.getFloat(2), y = c.getFloat(3), file = File(folder, c.getString(4) ?: ""),
                        title = c.getString(5) ?: "", seconds = (c.getLong(6) / 1000L).toInt()
                    )
                }
            }
            result
        }
    }

    /** [total clips, how many books have any]. */
    fun liveStats(context: Context): Pair<Int, Int> = synchronized(gate) {
        // The aggregate query always yields one row. The 0 to 0 branch covers only a cursor that
        // cannot move.
        database(context).rawQuery("SELECT COUNT(*), COUNT(DISTINCT book_id) FROM own_audio", null).use { c ->
            if (c.moveToFirst()) c.getInt(0) to c.getInt(1) else 0 to 0
        }
    }

    /** Per-book clip counts: (book id, count). */
    fun bookCounts(context: Context): List<Pair<Int, Int>> = synchronized(gate) {
        val result = mutableListOf<Pair<Int, Int>>()
        database(context).rawQuery(
            "SELECT book_id, COUNT(*) FROM own_audio GROUP BY book_id ORDER BY book_id", null
        ).use { c -> while (c.moveToNext()) result += c.getInt(0) to c.getInt(1) }
        result
    }

    /** Bangla label with the next serial number of the book, e.g. "অডিও -৩". */
    fun nextSerialTitle(context: Context, bookId: Int): String {
        val titles = synchronized(gate) {
            val list = mutableListOf<String>()
            database(context).rawQuery("SELECT title FROM own_audio WHERE book_id=?", arrayOf(bookId.toString()))
                .use { c -> while (c.moveToNext()) list += c.getString(0) ?: "" }
            list
        }
        // Matches the label word, an optional hyphen or en dash, and a run of ASCII or Bangla
        // digits. Bangla digits are turned into ASCII by their offset from '০'. Example: titles
        // "অডিও -২" and "অডিও 5" give a highest of 5. Titles with no match, or numbers too large
        // for Int, are skipped.
        val pattern = Regex("অডিও\\s*[-–]?\\s*([0-9০-৯]+)")
        var highest = 0
        for (title in titles) {
            val digits = pattern.find(title)?.groupValues?.get(1) ?: continue
            val number = digits.map { if (it in '০'..'৯') '0' + (it - '০') else it }.joinToString("").toIntOrNull() ?: continue
            if (number > highest) highest = number
        }
        // Each ASCII digit of highest + 1 is shifted back into the Bangla digit range. Continuing
        // the example, 6 becomes "অডিও -৬". With no matching titles, the label ends in ১.
        val bangla = (highest + 1).toString().map { '০' + (it - '0') }.joinToString("")
        return "অডিও -$bangla"
    }

    /**
     * Clips are kept only on this phone (the server holds no sound clips), so a downloaded book
     * has nothing to pull here.
     */
    fun syncBooks(context: Context, bookIds: Collection<Int>) = Unit

    private fun store(context: Context, bookId: Int, page: Int, x: Float, y: Float, file: File, title: String, seconds: Int): Clip? {
        // Refuses ids of 0 or below unless they are phone-only books, and refuses negative pages.
        if ((bookId <= 0 && !UserOwnBook.phoneOnlyBook(bookId)) || page < 0) return null
        val db = database(context)
        // The insert and `last_insert_rowid()` run under one lock, so no other insert through this
        // object can come between them and change the id read back. Seconds are stored as
        // milliseconds.
        val id = synchronized(gate) {
            db.execSQL(
                "INSERT INTO own_audio (book_id, page_index, x, y, file_name, title, duration_ms) VALUES (?,?,?,?,?,?,?)",
                arrayOf(bookId, page, x, y, file.name, title, seconds * 1000L)
            )
            db.rawQuery("SELECT last_insert_rowid()", null).use { c -> if (c.moveToFirst()) c.getLong(0) else 0L }
        }
        if (id <= 0L) return null
        // `locked` keeps its default of false for every clip created here.
        return Clip(id, bookId, page, x, y, file, title, seconds)
    }

    // Reads the duration metadata in milliseconds and truncates it to whole seconds. Missing
    // metadata or any error gives 0, and the retriever is released either way.
    private fun lengthSeconds(file: File): Int = try {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.absolutePath)
            ((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) / 1000L).toInt()
        } finally {
            retriever.release()
        }
    } catch (e: Exception) {
        0
    }

    // The folder sits under the app's private files directory and is created on first use.
    private fun folder(context: Context): File {
        val folder = File(context.filesDir, "page_audio")
        if (!folder.isDirectory) folder.mkdirs()
        return folder
    }

    // Every call opens the database and runs `CREATE TABLE IF NOT EXISTS`, so whichever method
    // runs first creates the schema.
    private fun database(context: Context): SQLiteDatabase {
        val db = context.openOrCreateDatabase("page_audio.db", Context.MODE_PRIVATE, null)
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS own_audio (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                book_id INTEGER NOT NULL,
                page_index INTEGER NOT NULL,
                x REAL NOT NULL,
                y REAL NOT NULL,
                duration_ms INTEGER NOT NULL,
                file_name TEXT NOT NULL,
                title TEXT NOT NULL DEFAULT ''
            )"""
        )
        return db
    }

    /**
     * Player of the page clips: one clip at a time; [position] and [duration] in ms are state
     * that the floating player reads.
     */
    class Deck(context: Context) {
        private val app = context.applicationContext
        private var player: MediaPlayer? = null
        /**
         * The handler runs on the main looper, so every tick updates the Compose state on the main
         * thread.
         */
        private val ticker = Handler(Looper.getMainLooper())

        var clipId by mutableLongStateOf(0L)
            private set
        var playing by mutableStateOf(false)
            private set
        var position by mutableIntStateOf(0)
            private set
        var duration by mutableIntStateOf(0)
            private set

        /**
         * Polls the player's position every 250 ms and reposts only while `playing` is true. If
         * reading the position throws, the last known position is kept.
         */
        private val tick = object : Runnable {
            override fun run() {
                val p = player ?: return
                position = runCatching { p.currentPosition }.getOrDefault(position)
                if (playing) ticker.postDelayed(this, 250L)
            }
        }

        /** Loads [clip] and starts it from the beginning. */
        fun open(clip: Clip) {
            // `stop` first releases any loaded player and resets state. If `setDataSource` or
            // `prepare` fails, the deck stays empty with `clipId` 0.
            stop()
            val p = MediaPlayer()
            try {
                p.setDataSource(clip.file.absolutePath)
                p.prepare()
            } catch (e: Exception) {
                p.release()
                return
            }
            // On completion the position is set to the duration. `start` uses this to replay the
            // clip from the beginning.
            p.setOnCompletionListener {
                playing = false
                position = duration
            }
            player = p
            clipId = clip.id
            duration = p.duration.coerceAtLeast(0)
            position = 0
            p.start()
            playing = true
            ticker.post(tick)
        }

        /** Plays [clip]: resumes it when it is the loaded one, else opens it. */
        fun start(clip: Clip) {
            val p = player
            if (p == null || clipId != clip.id) {
                open(clip)
                return
            }
            // Rewinds a finished clip before playing. Example: with duration 5000 and position
            // 5000, it seeks to 0. A duration of 0 skips the rewind.
            if (position >= duration && duration > 0) p.seekTo(0)
            p.start()
            playing = true
            ticker.post(tick)
        }

        fun pause() {
            // Pauses the player only if it is playing. The flag is cleared in every case, which
            // also stops the ticker from reposting.
            player?.let { if (playing) it.pause() }
            playing = false
        }

        /**
         * Moves relative to the last known position. Example: at 4000 ms, skipping −10 000 asks
         * for −6000, which `seekTo` clamps to 0.
         */
        fun skip(deltaMs: Int) = seekTo(position + deltaMs)

        fun seekTo(ms: Int) {
            val p = player ?: return
            // Clamps the target to 0..duration. If no player is loaded, nothing happens.
            val target = ms.coerceIn(0, duration.coerceAtLeast(0))
            p.seekTo(target)
            position = target
        }

        fun stop() {
            // Ticker callbacks are removed before the player is released, and errors from `stop`
            // are ignored. All state returns to its empty values, so this is safe to call on an
            // empty deck.
            ticker.removeCallbacks(tick)
            player?.let {
                runCatching { it.stop() }
                it.release()
            }
            player = null
            playing = false
            position = 0
            duration = 0
            clipId = 0L
        }

        fun release() = stop()
    }
}
