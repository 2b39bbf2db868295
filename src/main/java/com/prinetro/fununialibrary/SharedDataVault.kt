package com.prinetro.fununialibrary

import android.content.Context
import java.io.File

object SharedDataVault {

    private val pepper = "PEPPER_PLACEHOLDER".toByteArray(Charsets.UTF_8)

    private val bookLinkKinds = setOf("reading", "app", "phone")

    /** অ্যাক্টিভ প্রোফাইলের ইমেল, ফাঁকা বাদ দিয়ে ছোট হাতের অক্ষরে। */
    fun email(context: Context): String = (ProfileManager(context).getProfile().first ?: "").trim().lowercase()

    /** ভল্ট হেডার থেকে ইমেল পড়ো। ম্যাজিক না মিললে বা দৈর্ঘ্য অগোছালো হলে "" ফেরাবে। */
    fun headerEmail(head: ByteArray): String {
        // Header layout is 8 ASCII magic bytes, one length byte, then that many UTF-8 email bytes,
        // so fewer than 9 bytes cannot hold the magic and length.
        if (head.size < 9) return ""
        val magic = String(head.copyOfRange(0, 8), Charsets.US_ASCII)
        if (magic != "FNVAULT1") return ""
        // The length byte is read unsigned, so it ranges 0 to 255; byte 0xC8 gives 200, not -56.
        val len = head[8].toInt() and 0xFF
        // A zero length or a truncated header returns "", the same as no email. For example,
        // length 20 needs at least 29 bytes.
        if (len <= 0 || head.size < 9 + len) return ""
        return String(head.copyOfRange(9, 9 + len), Charsets.UTF_8).trim().lowercase()
    }

    // ─────────────────────────── হিসাব ───────────────────────────

    /** সময়সীমার মধ্যে kind-প্রতি সংখ্যা, বইয়ের সংখ্যা ও মোট আকার মাপো। */
    suspend fun measure(context: Context, fromMs: Long, toMs: Long): List<KindMeasure> {
        val pdfs = pdfFiles(context, fromMs, toMs)
        val audio = mediaRows(context, "page_audio.db", "own_audio", "page_audio", fromMs, toMs)
        val video = mediaRows(context, "page_video.db", "own_video", "page_video", fromMs, toMs)
        val image = mediaRows(context, "page_image.db", "own_image", "page_image", fromMs, toMs)
        val links = linkRows(context)
        val books = filterKind(links, true)
        val ink = inkRows(context)
        val boxes = boxRows(context)
        val texts = textRows(context)
        val comments = commentRows(context)
        val rules = ruleRows(context)
        val history = historyRows(context, fromMs, toMs)
        val settingsFile = File(context.applicationInfo.dataDir, "shared_prefs/app_settings.xml")
        // Settings count only when the file's last change falls inside fromMs..toMs, both ends
        // included.
        val settingsOn = settingsFile.exists() && settingsFile.lastModified() in fromMs..toMs

        return listOf(
            KindMeasure("pdf", "পিডিএফ", pdfs.size, pdfs.map { it.first }.distinct().size, pdfs.sumOf { it.second.length() }),
            packMeasure("audio", "অডিও", audio, mediaDir(context, "page_audio")),
            packMeasure("video", "ভিডিও", video, mediaDir(context, "page_video")),
            packMeasure("image", "ইমেজ", image, mediaDir(context, "page_image")),
            packMeasure("book", "বুক লিংক", books, mediaDir(context, "page_link")),
            jsonMeasure("ink", "হাতে আঁকা", ink),
            jsonMeasure("box", "বক্স", boxes),
            jsonMeasure("text", "টেক্সট", texts),
            jsonMeasure("comment", "কমেন্ট", comments),
            jsonMeasure("rule", "রুল", rules),
            KindMeasure("history", "পড়ার ইতিহাস", history.length(), distinctBooks(history),
                if (history.length() == 0) 0L else history.toString().toByteArray().size.toLong()),
            KindMeasure("settings", "সেটিংস", if (settingsOn) 1 else 0, 0, if (settingsOn) settingsFile.length() else 0L)
        )
    }

    /** সংরক্ষণের অগ্রগতি জানানোর কলব্যাক। */
    fun interface SavePulse {
        fun pulse(name: String, doneItems: Int, totalItems: Int, doneBytes: Long, totalBytes: Long,
                  stage: String, stageDone: Long, stageTotal: Long)
    }
}
