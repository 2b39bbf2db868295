/*
 * Runs a restore of the picked data kinds from a plain file on the IO dispatcher and copies each
 * progress report into the copy state on the main thread. It then clears that state and shows a
 * result message. The clean-up runs whatever the restore did, and the outcome string picks which
 * message the user sees.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun restoreAndReport(
    plain: File,
    picked: Set<String>,
    context: Context,
    scope: CoroutineScope,
    copyStage: MutableState<String>,
    copyStarted: MutableState<Long>,
    copySeen: MutableState<Long>,
    copyTitle: MutableState<String>,
    copyPercent: MutableState<Int>,
    copyName: MutableState<String>,
    copySummary: MutableState<String>,
    copyLeft: MutableState<String>,
    copySpeed: MutableState<String>,
    copyTime: MutableState<String>,
    saveHalt: AtomicBoolean,
    driveMail: MutableState<String>,
    copying: MutableState<Boolean>,
    restorePlain: MutableState<File?>,
    onDrive: MutableState<Boolean>,
    note: MutableState<String>,
    doneMessage: MutableState<String>
) {
    // Starts as fail, so a false result or any exception other than a halt leads to the failure
    // message.
    var outcome = "fail"
    try {
        val result = withContext(Dispatchers.IO) {
            val pulse =
                SharedDataVault.SavePulse { item, doneItems, totalItems, doneBytes, totalBytes, stage, stageDone, stageTotal ->
                    scope.launch(Dispatchers.Main) {
                        updateCopyProgress(
                            stage, stageTotal, stageDone, totalBytes, doneBytes, item, totalItems, doneItems,
                            copyStage, copyStarted, copySeen, copyTitle, copyPercent,
                            copyName, copySummary, copyLeft, copySpeed, copyTime
                        )
                    }
                }
            // The halt check is a lambda, so the restore reads saveHalt each time it asks instead
            // of a value captured once.
            SharedDataVault.restore(
                context,
                plain,
                picked,
                pulse,
                { saveHalt.get() },
                shownMail(driveMail, context)
            )
        }
        if (result) {
            outcome = "ok"
        }
    } catch (halted: SharedDataVault.SaveHalted) {
        outcome = "cancel"
    } catch (e: Exception) {
    }
    copying.value = false
    // Reached after every outcome, so the plain file is deleted and restorePlain cleared even
    // after a failure or a cancel.
    plain.delete()
    restorePlain.value = null
    if (outcome == "ok") {
        val driveLabel = if (onDrive.value) "ড্রাইভ থেকে" else "ফোন থেকে"
        val count = picked.size
        val message =
            "$driveLabel ${banglaDigits(count)}টি ধরনের ডাটা রিস্টোর সাকসেস হয়েছে।"
        note.value = message
        doneMessage.value = message
    } else if (outcome == "cancel") {
        note.value = "রিস্টোর বাতিল হয়েছে।"
    } else {
        note.value = "রিস্টোর হয়নি। যে জিমেইলে সেভ হয়েছে সেই অ্যাকাউন্টে থাকুন।"
    }
}
