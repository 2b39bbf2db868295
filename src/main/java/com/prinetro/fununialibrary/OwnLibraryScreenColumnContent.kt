/*
 * Compose UI for the own-book card: one class draws the book-file row, a top-level function starts
 * a PDF download, and a second class draws the edit form with metadata, cover and Save. Both
 * classes and the function share MutableState holders passed in from the caller, so a write in one
 * place recomposes every composable that reads the same holder. The transfer string acts as a
 * shared lock: startDownload sets it to "pdf" and the cover button sets it to "cover". While it is
 * non-empty, the phone-pick, upload, cover-fetch and Save buttons are all disabled. Downloads and
 * saves run in coroutines on the passed scope, so the click handlers return at once.
 */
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import java.io.File

/** Column body inside the own-book card. */
internal class OwnLibraryScreenColumnContent(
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
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            AppText(pageTitle, color = LibraryTeal, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // localSource picks between two layouts. A phone-sourced book gets a read-only name
            // field plus an optional picker, and a web book gets an editable link field plus an
            // upload button.
            if (localSource) {
                // Phone-sourced book: show the picked file's name; no link field.
                val phonePick = editingId.intValue
                val phoneTick = fileTick.intValue
                val shownName =
                    remember(phonePick, phoneTick, phoneName.value) {
                        phoneName.value.ifBlank { UserOwnBook.localPdfName(context, editingId.intValue) }
                    }
                    // This is the fallback when no file name is known. A stored URL such as
                    // "gdrive:abc" shows the generic ready text, while any other stored value
                    // leaves the field empty.
                    val shownName2 =
                        shownName.ifBlank {
                            if (storedUrl.value.startsWith("phone:") || storedUrl.value.startsWith("gdrive:")) {
                                stringResource(R.string.ownlib_phone_ready)
                            } else {
                                ""
                            }
                        }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The field is read-only and its change handler does nothing, so its text
                        // changes only through the state values read above.
                        OutlinedTextField(
                            shownName2,
                            { },
                            modifier = Modifier.weight(1f),
                            label = { Text(stringResource(R.string.ownlib_pdf_from_phone)) },
                            singleLine = true,
                            readOnly = true,
                        )
                    // The picker is offered only when allowPhonePick is true. It filters for
                    // application/pdf, and the chosen Uri goes to the launcher's registered
                    // callback.
                    if (allowPhonePick) {
                        // The button is disabled while any transfer is running or a save is busy,
                        // which prevents a pick from overlapping a download or a save.
                        IconButton(
                            onClick = { pdfPicker.launch(arrayOf("application/pdf")) },
                            enabled = transfer.value.isEmpty() && !busy.value,
                        ) {
                            Icon(Icons.Outlined.PhoneAndroid, stringResource(R.string.ownlib_phone_pdf), tint = LibraryTeal)
                        }
                    }
                }
                } else {
                    // In the web layout each keystroke writes straight into pdfText, and
                    // startDownload later reads that same holder and trims it.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        pdfText.value,
                        { pdfText.value = it },
                        modifier = Modifier.weight(1f),
                        label = { Text(stringResource(R.string.ownlib_pdf_link)) },
                        singleLine = true,
                    )
                    // The click passes every shared holder through to startDownload, so the
                    // download task can fill in the book fields and update the progress shown
                    // here.
                    IconButton(
                        onClick = {
                            startDownload(
                                context, stop, scope, pdfText, justAdded, alreadyHad, progress, sizeText, transfer, title,
                                writer, publisher, categoryName, language, bookType, volume, groupKey, note, noteKey, coverText,
                                editingId, storedUrl, fileTick, phoneName, coverName,
                            )
                        },
                        enabled = transfer.value.isEmpty() && !busy.value,
                    ) { Icon(Icons.Outlined.DriveFolderUpload, stringResource(R.string.ownlib_cd_upload), tint = LibraryTeal) }
                }
                }
                // alreadyHad takes precedence when both flags are set. startDownload clears both
                // flags before each new download, so an old message does not carry over.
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

/**
 * Validates the typed link, resets the shared transfer state, then launches a PdfDownloadTask on
 * scope and returns without waiting for it.
 */
fun startDownload(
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
    val link = pdfText.value.trim()
    if (!link.startsWith("http://") && !link.startsWith("https://")) {
        Toast.makeText(context, context.getString(R.string.ownlib_need_link), Toast.LENGTH_SHORT).show(); return
    }
    // The old result flags, the stop flag, progress (set to -1f) and the size text are reset
    // before the task starts, so nothing from an earlier transfer shows through.
    justAdded.value = false; alreadyHad.value = false; stop.set(false); progress.value = -1f; sizeText.value = ""
    // While transfer stays "pdf", the upload, pick, cover and Save buttons that check for an empty
    // transfer remain disabled.
    transfer.value = "pdf"
    // The task is passed as the block of scope.launch, so it has the type suspend
    // CoroutineScope.() -> Unit. It receives the same holders it is expected to update.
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
    // launch returns immediately, so the click handler does not block while the download runs.
    scope.launch(block = task)
}

/**
 * Holds the state and launchers that the book edit form needs. Content draws the form and starts
 * the cover-fetch and save coroutines.
 */
internal class OwnLibraryEditFormColumnContent(
    private val appCategorySuggestions: List<String>,
    private val context: Context,
    private val source: OwnLibrarySource,
    private val localSource: Boolean,
    private val scope: CoroutineScope,
    private val previewListEnabled: Boolean,
    private val onBack: () -> Unit,
    private val titleState: MutableState<String>,
    private val writerState: MutableState<String>,
    private val publisherState: MutableState<String>,
    private val rowsState: MutableState<List<UserOwnBook.Entry>>,
    private val categoryOpenState: MutableState<Boolean>,
    private val categoryNameState: MutableState<String>,
    private val languageState: MutableState<String>,
    private val bookTypeState: MutableState<String>,
    private val editingIdState: MutableIntState,
    private val fileTickState: MutableIntState,
    private val coverTextState: MutableState<String>,
    private val coverPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val stop: AtomicBoolean,
    private val progressState: MutableState<Float>,
    private val sizeTextState: MutableState<String>,
    private val transferState: MutableState<String>,
    private val volumeState: MutableIntState,
    private val groupKeyState: MutableState<String>,
    private val noteState: MutableIntState,
    private val noteKeyState: MutableState<String>,
    private val storedUrlState: MutableState<String>,
    private val alreadyHadState: MutableState<Boolean>,
    private val justAddedState: MutableState<Boolean>,
    private val pdfTextState: MutableState<String>,
    private val phoneNameState: MutableState<String>,
    private val coverNameState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
    private val showFormState: MutableState<Boolean>
) {
  // Content is declared as a ColumnScope extension, so it can only be called from inside a column
  // scope, such as the card body.
  @OptIn(ExperimentalMaterial3Api::class)
  @Composable
  public fun ColumnScope.Content() {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment =
        Alignment.Start) {
      AppText(stringResource(R.string.routine_edit), color = LibraryTeal, fontSize = 22.sp,
          fontWeight = FontWeight.Bold)
      OutlinedTextField(value = titleState.value, onValueChange = { titleState.value = it },
          modifier = Modifier.fillMaxWidth(), label = { TitleFieldLabel() }, singleLine = true)
      OutlinedTextField(value = writerState.value, onValueChange = { writerState.value = it
          }, modifier = Modifier.fillMaxWidth(), label = { WriterFieldLabel() }, singleLine = true)
      OutlinedTextField(value = publisherState.value, onValueChange = { publisherState.value =
          it }, modifier = Modifier.fillMaxWidth(), label = { PublisherFieldLabel() }, singleLine = true)
      // The choices are the app suggestions plus each row's trimmed, non-empty category name,
      // deduplicated and sorted. For example, ["Math"] plus the rows " Math ", "" and "Art" gives
      // ["Art", "Math"].
      val categoryChoices: List<String> =
        (appCategorySuggestions + (rowsState.value.orEmpty().map {
            it.meta.categoryName.trim() }.filter {
            it.isNotEmpty() })).distinct().sorted()
      // The open state lives in categoryOpenState, so the dropdown's expanded flag survives
      // recomposition and CategoryDropdown can close it.
      ExposedDropdownMenuBox(expanded = categoryOpenState.value, onExpandedChange = {
          categoryOpenState.value = it }) {
        CategoryDropdown(categoryChoices, categoryNameState, categoryOpenState)
      }
      AppText(stringResource(R.string.ownlib_language), fontWeight = FontWeight.Bold)
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The fixed key, not the translated label, is what gets stored in languageState.
        val choices: List<Pair<String, String>> = listOf("bangla" to stringResource(R.string.ownlib_lang_bn),"english" to stringResource(R.string.ownlib_lang_en),"arabic" to stringResource(R.string.ownlib_lang_ar),"urdu" to stringResource(R.string.ownlib_lang_ur))
        // A chip shows as selected when the stored key equals its key. Tapping a chip stores that
        // key, which leaves exactly one language selected.
        for ((key, label) in choices) {
          FilterChip(selected = languageState.value == key, onClick = { languageState.value =
              key }, label = {
              AppText(label)})
        }
      }
      AppText(stringResource(R.string.ownlib_type), fontWeight = FontWeight.Bold)
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The book type uses the same key-and-label scheme as the language chips, with the fixed
        // keys "textbook" and "notebook".
        val types: List<Pair<String, String>> = listOf("textbook" to
            stringResource(R.string.ownlib_textbook),"notebook" to stringResource(R.string.ownlib_notebook))
        for ((key, label) in types) {
          FilterChip(selected = bookTypeState.value == key, onClick = { bookTypeState.value =
              key }, label = {
              AppText(label)})
        }
      }
      // hasKey is true only for a saved book (id > 0) that has a local cover file, a cover text
      // ending in .jpg or .png in any case, or a cover text starting with "http". For example, id
      // 5 with "Pic.PNG" gives true, and id 0 always gives false.
      val hasKey: Boolean = remember(editingIdState.intValue, fileTickState.intValue,
          coverTextState.value) {
        editingIdState.intValue > 0 && (UserOwnBook.localCoverName(context, editingIdState.intValue).isNotBlank() ||
            coverTextState.value.endsWith(suffix = ".jpg", ignoreCase = true) ||
            coverTextState.value.endsWith(suffix = ".png", ignoreCase = true) ||
            coverTextState.value.startsWith(prefix = "http"))
      }
      AppText(stringResource(R.string.ownlib_cover_heading), fontWeight = FontWeight.Bold)
      // The hint appears when a cover exists but the cover text is not a web link.
      if (hasKey && !coverTextState.value.startsWith(prefix = "http")) {
        AppText(stringResource(R.string.ownlib_cover_hint), color = Color(0xFF5D6B63), fontSize =
            13.sp)
      }
      Row(horizontalArrangement = Arrangement.Start, verticalAlignment =
          Alignment.CenterVertically) {
        OutlinedTextField(value = coverTextState.value, onValueChange = { coverTextState.value =
            it }, modifier = Modifier.weight(weight = 1f), label = { CoverFieldLabel() }, singleLine =
            true)
        // The picker filters for any image type, and its result goes to the coverPicker callback.
        IconButton(onClick = { coverPicker.launch(arrayOf("image/*")) }) {
          PickCoverIcon()
        }
        // The checks run in order: the book must be saved, then it needs either a web link or an
        // existing own_<id>.pdf. Only after both pass are the stop flag and progress reset.
        // Setting transferState to "cover" also disables Save until the transfer value is empty
        // again.
        IconButton(onClick = {
          if (editingIdState.intValue <= 0) {
            Toast.makeText(context, context.getString(R.string.ownlib_add_first), Toast.LENGTH_SHORT).show()
            return@IconButton
          }
          val link: String = coverTextState.value.trim()
          // Without a web link the cover is taken from the already downloaded book file.
          val pdfFile = File(context.filesDir, "own_" + editingIdState.intValue + ".pdf")
          if (!link.startsWith("http://") && !link.startsWith("https://") && !pdfFile.isFile) {
            Toast.makeText(context, context.getString(R.string.ownlib_download_book_first),
                Toast.LENGTH_SHORT).show()
            return@IconButton
          }
          stop.set(false)
          progressState.value = -1f
          sizeTextState.value = ""
          transferState.value = "cover"
          scope.launch {
            // When the link is not a web address, the check above has already confirmed that
            // own_<id>.pdf exists, so downloadOwnCover receives a possibly empty link in that
            // case.
            downloadOwnCover(context, link, editingIdState, titleState, writerState,
                publisherState, categoryNameState, languageState, bookTypeState,
                volumeState, groupKeyState, noteState, noteKeyState, storedUrlState,
                progressState, sizeTextState, stop, scope, transferState,
                alreadyHadState, justAddedState, fileTickState, pdfTextState,
                phoneNameState, coverTextState, coverNameState)
          }
        }, enabled = transferState.value.isEmpty()) {
          FetchCoverIcon()
        }
      }
      // The phone image name is shown only when it is non-blank and differs from the cover text,
      // which avoids showing the same name twice.
      val phoneCover: String = coverNameState.value
      if (phoneCover.isNotBlank() && phoneCover != coverTextState.value) {
        AppText(stringResource(R.string.ownlib_phone_image, phoneCover), color = Color(0xFF5D6B63),
            fontSize = 13.sp)
      }
      Button(onClick = {
        val typedUrl: String = pdfTextState.value.trim()
        // A typed web link wins; otherwise an edited book keeps its stored link.
        val url: String = if (typedUrl.startsWith("http://") || typedUrl.startsWith("https://")) {
          typedUrl
        } else if (editingIdState.intValue > 0) {
          storedUrlState.value
        } else {
          ""
        }
        if (titleState.value.isBlank()) {
          Toast.makeText(context, context.getString(R.string.ownlib_need_name), Toast.LENGTH_SHORT).show()
          return@Button
        }
        val sourceOk: Boolean = when (source) {
          OwnLibrarySource.Phone -> url.startsWith("phone:")
          OwnLibrarySource.Drive -> url.startsWith("gdrive:")
          OwnLibrarySource.Web -> url.startsWith("http://") || url.startsWith("https://")
        }
        if (!sourceOk) {
          // The toast text depends on localSource rather than on source. It reads need_phone_pdf
          // when localSource is true and need_link otherwise.
          Toast.makeText(context, context.getString(if (localSource) R.string.ownlib_need_phone_pdf
              else R.string.ownlib_need_link), Toast.LENGTH_SHORT).show()
          return@Button
        }
        val coverLink: String = coverTextState.value.trim()
        busyState.value = true
        scope.launch {
          // busyState is set before the launch so that Save is disabled for the rest of the
          // save.
          saveOwnBook(context, url, coverLink, previewListEnabled, onBack, editingIdState,
              titleState, writerState, publisherState, categoryNameState,
              languageState, bookTypeState, volumeState, groupKeyState, noteState,
              noteKeyState, busyState, coverTextState, coverNameState,
              storedUrlState, pdfTextState, phoneNameState, justAddedState,
              alreadyHadState, showFormState, scope, source, rowsState)
        }
      }, modifier = Modifier.fillMaxWidth().height(48.dp), enabled = !busyState.value &&
          transferState.value.isEmpty(), shape = RoundedCornerShape(4.dp), colors =
          ButtonDefaults.buttonColors(containerColor = LibraryTeal)) {
        // The button is enabled only when no save is busy and no transfer is running, which keeps
        // a save from overlapping a download or a cover fetch.
        SaveButtonContent()
      }
    }
  }
}
