package com.prinetro.fununialibrary

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DriveFolderUpload
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Column body inside the own-book card. */
private class OwnLibraryScreenColumnContent(
    private val pageTitle: String,
    private val localSource: Boolean,
    private val editingId: MutableIntState,
    private val fileTick: MutableIntState,
    private val phoneName: MutableState<String>,
    private val context: Context,
    private val storedUrl: MutableState<String>,
    private val allowPhonePick: Boolean,
    private val pdfPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val transfer: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val stop: AtomicBoolean,
    private val scope: CoroutineScope,
    private val pdfText: MutableState<String>,
    private val justAdded: MutableState<Boolean>,
    private val alreadyHad: MutableState<Boolean>,
    private val progress: MutableState<Float>,
    private val sizeText: MutableState<String>,
    private val title: MutableState<String>,
    private val writer: MutableState<String>,
    private val publisher: MutableState<String>,
    private val categoryName: MutableState<String>,
    private val language: MutableState<String>,
    private val bookType: MutableState<String>,
    private val volume: MutableIntState,
    private val groupKey: MutableState<String>,
    private val note: MutableIntState,
    private val noteKey: MutableState<String>,
    private val coverText: MutableState<String>,
    private val coverName: MutableState<String>,
) : @Composable (ColumnScope.() -> Unit) {
    /**
     * The card's column scope is not used; this lays out its own padded column.
     */
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            AppText(pageTitle, color = LibraryTeal, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            if (localSource) {
                // Phone-sourced book: show the picked file's name; no link field.
                val phonePick = editingId.intValue
                // Reading the tick here subscribes this composable to it; bumping it elsewhere is
                // how a newly saved file gets its name shown.
                val phoneTick = fileTick.intValue
                val shownName =
                    remember(phonePick, phoneTick, phoneName.value) {
                        // The key list includes the tick and the picked name as well as the id, so
                        // storing a new file under the same id still triggers a fresh lookup of
                        // the local file name.
                        phoneName.value.ifBlank { UserOwnBook.localPdfName(context, editingId.intValue) }
                    }
                    val shownName2 =
                        shownName.ifBlank {
                            // If no name can be found but the stored link is a "phone:" or
                            // "gdrive:" one, show a generic ready label instead of an empty field.
                            if (storedUrl.value.startsWith("phone:") || storedUrl.value.startsWith("gdrive:")) {
                                stringResource(R.string.ownlib_phone_ready)
                            } else {
                                ""
                            }
                        }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The field is display only; the empty change handler and readOnly keep
                        // typed input from changing it.
                        OutlinedTextField(
                            shownName2,
                            { },
                            modifier = Modifier.weight(1f),
                            label = { Text(stringResource(R.string.ownlib_pdf_from_phone)) },
                            singleLine = true,
                            readOnly = true,
                        )
                    if (allowPhonePick) {
                        IconButton(
                            onClick = { pdfPicker.launch(arrayOf("application/pdf")) },
                            enabled = transfer.value.isEmpty() && !busy.value,
                        ) {
                            Icon(Icons.Outlined.PhoneAndroid, null, tint = LibraryTeal)
                        }
                    }
                }
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        pdfText.value,
                        { pdfText.value = it },
                        modifier = Modifier.weight(1f),
                        label = { Text(stringResource(R.string.ownlib_pdf_link)) },
                        singleLine = true,
                    )
                    IconButton(
                        onClick = {
                            startDownload(
                                context, stop, scope, pdfText, justAdded, alreadyHad, progress, sizeText, transfer, title,
                                writer, publisher, categoryName, language, bookType, volume, groupKey, note, noteKey, coverText,
                                editingId, storedUrl, fileTick, phoneName, coverName,
                            )
                        },
                        enabled = transfer.value.isEmpty() && !busy.value,
                    ) { Icon(Icons.Outlined.DriveFolderUpload, null, tint = LibraryTeal) }
                }
                }
                // When both flags are set, the already-had message wins over the congratulations
                // message.
                if (alreadyHad.value) {
                    AppText(
                        stringResource(R.string.ownlib_updated_again),
                        color = Color(0xFFC62828),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                } else if (justAdded.value) {
                    AppText(stringResource(R.string.ownlib_added_congrats), color = Color(0xFF1B5E20), fontSize = 14.sp)
                }
        }
    }
}

private fun startDownload(
    context: Context, stop: AtomicBoolean,
    scope: CoroutineScope, pdfText: MutableState<String>,
    justAdded: MutableState<Boolean>,
    alreadyHad: MutableState<Boolean>, progress: MutableState<Float>,
    sizeText: MutableState<String>,
    transfer: MutableState<String>,
    title: MutableState<String>, writer: MutableState<String>,
    publisher: MutableState<String>, categoryName: MutableState<String>,
    language: MutableState<String>,
    bookType: MutableState<String>, volume: MutableIntState,
    groupKey: MutableState<String>, note: MutableIntState,
    noteKey: MutableState<String>, coverText: MutableState<String>,
    editingId: MutableIntState,
    storedUrl: MutableState<String>,
    fileTick: MutableIntState,
    phoneName: MutableState<String>,
    coverName: MutableState<String>,
) {
    // Trimming here means pasted links with stray spaces still pass the scheme check and are
    // passed on without them.
    val link = pdfText.value.trim()
    // Only http and https links are accepted; anything else shows a toast and returns before any
    // state is changed.
    if (!link.startsWith("http://") && !link.startsWith("https://")) {
        Toast.makeText(context, context.getString(R.string.ownlib_need_link), Toast.LENGTH_SHORT).show(); return
    }
    // Clear the result flags and any earlier stop request first; otherwise a stop left set from a
    // cancelled run could end the new task, and an old banner would stay on screen during it.
    justAdded.value = false; alreadyHad.value = false; stop.set(false); progress.value = -1f; sizeText.value = ""
    // Mark the transfer as running before launching, so both buttons disable on the next
    // recomposition and a quick second tap cannot start a second download.
    transfer.value = "pdf"
    val task = PdfDownloadTask(
                title = title,
                context = context,
                link = link,
                writer = writer,
                publisher = publisher,
                categoryName = categoryName,
                language = language,
                bookType = bookType,
                volume = volume,
                groupKey = groupKey,
                note = note,
                noteKey = noteKey,
                coverText = coverText,
                editingId = editingId,
                progress = progress,
                sizeText = sizeText,
                stop = stop,
                storedUrl = storedUrl,
                pdfText = pdfText,
                scope = scope,
                transfer = transfer,
                alreadyHad = alreadyHad,
                justAdded = justAdded,
                fileTick = fileTick,
                phoneName = phoneName,
                coverName = coverName,
            )
    // The task is the coroutine body, so the download runs in the caller's scope and is cancelled
    // along with it.
    scope.launch(block = task)
}
