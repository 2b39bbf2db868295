/*
 * Turns one CopyStep into an overall percentage and counters, then hands them to paintCopy. The
 * bar is split into bands: copy from 0 to copyEnd, seal from copyEnd to sealEnd, and write from
 * sealEnd to 100.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableState

internal fun runSaveCopyStep(
    drive: Boolean,
    step: CopyStep,
    copyTitle: MutableState<String>,
    copyPercent: MutableState<Int>,
    copyName: MutableState<String>,
    copySummary: MutableState<String>,
    copyLeft: MutableState<String>,
    copySeen: MutableState<Long>,
    copyStarted: MutableState<Long>,
    copySpeed: MutableState<String>,
    copyTime: MutableState<String>
) {
    val copyEnd = if (drive) 75 else 85
    val sealEnd = if (drive) 90 else 92
    val progress = when (step.stage) {
        "seal" -> {
            // A zero stageTotal counts the stage as done. On Drive, 1 of 2 gives 75 + (15 × 0.5) =
            // 82.
            val part = if (step.stageTotal > 0) step.stageDone / step.stageTotal.toDouble() else 1.0
            copyEnd + ((sealEnd - copyEnd) * part).toInt()
        }
        "write" -> {
            // A phone write that is half done gives (8 × 0.5).toInt() + 92 = 96.
            val part = if (step.stageTotal > 0) step.stageDone / step.stageTotal.toDouble() else 1.0
            ((100 - sealEnd) * part).toInt() + sealEnd
        }
        else -> {
            // Any stage other than seal or write lands here, and an unknown total shows 0.
            val part = if (step.totalBytes <= 0L) 0.0 else step.doneBytes / step.totalBytes.toDouble()
            (copyEnd * part).toInt()
        }
    }
    // After copying, the seen count continues from totalBytes and adds stage units.
    val fileSeen = when (step.stage) {
        "seal" -> step.totalBytes + step.stageDone
        "write" -> step.totalBytes + step.stageDone
        else -> step.doneBytes
    }
    // Only "copy" counts remaining bytes; every other stage name counts remaining stage units.
    val fileLeft = if (step.stage == "copy") {
        (step.totalBytes - step.doneBytes).coerceAtLeast(0L)
    } else {
        (step.stageTotal - step.stageDone).coerceAtLeast(0L)
    }
    val place = when (step.stage) {
        "copy" -> "সেভ ফাইলে"
        "seal" -> ""
        else -> if (drive) "ড্রাইভে" else "ফোনের ফোল্ডারে"
    }
    // The item total is passed only during copy and is zero otherwise.
    paintCopy(
        copyTitle, copyPercent, copyName, copySummary, copyLeft,
        copySeen, copyStarted, copySpeed, copyTime,
        progress, step.name,
        if (step.stage == "copy") step.totalItems else 0,
        (step.totalItems - step.doneItems).coerceAtLeast(0),
        fileLeft, fileSeen, place
    )
    // This replaces the summary that paintCopy just wrote, so it must stay after that call.
    if (step.stage == "seal") copySummary.value = "সেভ ফাইলে তালা লাগছে"
}
